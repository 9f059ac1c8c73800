/*
 * Stand-in for the ad server that IntroScreen names (adserver.example), which can't be had here.
 * It builds the ad list from a folder: each ad is an image <slotid>.png and a line of the folder's
 * ads.properties, "slotid=store.package", followed by "inactive" for an ad that is switched off and
 * by any further attributes as name=value (hd=true, x=.., y=..); the line "PROMO_TIME=ms" gives the
 * container's promo time. An ad's updatetime is the newer of its image's and ads.properties'
 * modification times, in seconds. Images are served under /img/.
 * The app reaches it as an HTTP proxy (http.proxyHost, http.proxyPort), so it reads the path of
 * requests in absolute form and names images after the Host that the request asked for.
 *
 * Run: java stubs/adserver/AdServer.java PORT FOLDER
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeSet;

public class AdServer {

    public static final String PROMO_TIME = "PROMO_TIME";

    /** Serves the folder on this machine's loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/a/ad/", exchange -> answer(exchange, 200, adList(folder, exchange).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/img/", exchange -> {
            File image = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile())
                answer(exchange, 200, Files.readAllBytes(image.toPath()));
            else
                answer(exchange, 404, new byte[0]);
        });
        server.start();
        return server;
    }

    static String adList(File folder, HttpExchange exchange) throws IOException {
        File list = new File(folder, "ads.properties");
        Properties ads = new Properties();
        try (FileInputStream in = new FileInputStream(list)) {
            ads.load(in);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ads>\n");
        for (String slotid : new TreeSet<>(ads.stringPropertyNames())) {
            String[] words = ads.getProperty(slotid).trim().split("\\s+");
            if (slotid.equals(PROMO_TIME)) {
                xml.append(" <container slotid=\"").append(slotid).append("\" description=\"").append(words[0]).append("\"/>\n");
                continue;
            }
            File image = new File(folder, slotid + ".png");
            long updatetime = Math.max(image.lastModified(), list.lastModified()) / 1000;
            String active = "1";
            StringBuilder more = new StringBuilder();
            for (int i = 1; i < words.length; i++) {
                if (words[i].equals("inactive"))
                    active = "0";
                else if (words[i].contains("="))
                    more.append(' ').append(words[i].replaceFirst("=(.*)", "=\"$1\""));
            }
            xml.append(" <ad updatetime=\"").append(updatetime).append("\" slotid=\"").append(slotid)
                    .append("\" adurl=\"").append(words[0]).append("\" imgurl=\"http://").append(host)
                    .append("/img/").append(image.getName()).append("\" active=\"").append(active).append('"')
                    .append(more).append("/>\n");
        }
        return xml.append("</ads>\n").toString();
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad server on port " + server.getAddress().getPort() + ", serving " + args[1]);
    }
}
