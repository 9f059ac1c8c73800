/*
 * Sends HTTP requests for the webaccess code. sendRequest encodes WebData pairs as a form and
 * hands the bytes to fetch, which posts them and reads the whole answer into memory; with a null
 * form, fetch does a plain GET instead. DynamicAdData calls fetch directly for images.
 */
package com.sytera.webaccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WebAccess {

    /**
     * Posts the data as URL-encoded form fields to url and returns the body of the answer. Any
     * failure gives an empty string, never null, so the answer can go straight to Log.
     */
    public static String sendRequest(WebData[] data, String url) {
        try {
            StringBuilder form = new StringBuilder();
            // Fields are joined as name=value&name=value with both parts UTF-8 encoded; a field
            // named a b with value x&y becomes a+b=x%26y.
            for (int i = 0; i < data.length; i++) {
                if (i > 0)
                    form.append('&');
                form.append(URLEncoder.encode(data[i].name, "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(data[i].value, "UTF-8"));
            }
            return new String(fetch(url, form.toString().getBytes("UTF-8")), "UTF-8");
        } catch (Exception e) {
            // A null data array or a null name or value also ends here, since both the loop and
            // URLEncoder reject null.
            return "";
        }
    }

    /**
     * Reads the whole body at url: a GET, or a POST of form when it is not null.
     */
    static byte[] fetch(String url, byte[] form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form);
                out.close();
            }
            // An error status such as 404 makes getInputStream throw, so callers see a missing
            // image as an IOException.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                body.write(buffer, 0, n);
            in.close();
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
