/*
 * Shows a landscape-locked screen holding the web view from the moregames layout, and points it at
 * a remote page whose address ends with the running app's package name.
 */
package com.sytera.games;

import android.app.ActivityGroup;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.rennoren.penaltyshootout.R;

public class MoreGameActivity extends ActivityGroup {
    @Override
    public void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);



            setContentView(R.layout.moregames);

            final WebView webView = this.findViewById( com.rennoren.penaltyshootout.R.id.webView );
            webView.loadUrl("http://www.moregames.example/android/moregames/applist/" + getPackageName());

    }

}
