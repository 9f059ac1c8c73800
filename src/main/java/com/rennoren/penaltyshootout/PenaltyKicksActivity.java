/*
 * Plays the bundled penalty.swf game in a landscape WebView with plugins and JavaScript enabled.
 * onPause and onResume pause and resume the WebView timers. onStop swaps in an empty page, so
 * onResume sees a different URL and reloads the game from the start. HelloWebViewClient takes
 * every link the game opens: five known store pages go to MoreGames.openStore with their package,
 * and anything else opens MoreGameActivity.
 */
package com.rennoren.penaltyshootout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytera.games.MoreGameActivity;
import com.sytera.games.MoreGames;

public class PenaltyKicksActivity extends Activity {
    /** Called when the activity is first created. */
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	     setContentView(R.layout.main);
	     
	     WebView view = findViewById(R.id.webView1);
	     view.getSettings().setPluginsEnabled(true);
	     view.getSettings().setJavaScriptEnabled(true);
	      
	     view.getSettings().setAllowFileAccess(true);
	        view.getSettings().setBuiltInZoomControls(false);
	     view.getSettings().setSupportZoom(false);
	     view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	     view.loadUrl("file:///android_asset/penalty.swf");
	     view.setWebViewClient(new HelloWebViewClient());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WebView view = findViewById(R.id.webView1);

		// pauseTimers acts on all WebViews in the process, not only this one.
		view.pauseTimers();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		WebView view = findViewById(R.id.webView1);
		  view.getSettings().setPluginsEnabled(true);
		     view.getSettings().setJavaScriptEnabled(true);
		      
		     view.getSettings().setAllowFileAccess(true);
		        view.getSettings().setBuiltInZoomControls(false);
		     view.getSettings().setSupportZoom(false);
		     view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		     // Reloads only when the current page is not the game, as after onStop, so coming back
		     // from another screen restarts the game while a plain pause keeps it running.
		     if(!"file:///android_asset/penalty.swf".equals(view.getUrl()))
		     view.loadUrl("file:///android_asset/penalty.swf");
		     view.setWebViewClient(new HelloWebViewClient());
		view.resumeTimers();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		WebView view = findViewById(R.id.webView1);
		// Replacing the page stops the game while it is hidden and makes onResume load it again.
		view.loadData("<html></html>", "text/html", "utf-8");
	}
	
	private class HelloWebViewClient extends WebViewClient {
	    /**
	     * Returns true for every URL, so the WebView never loads a link itself; matched store URLs
	     * go to the store by package, and all others open MoreGameActivity.
	     */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	
	    	if(url.equals("https://market.android.com/details?id=com.sytera.angrygran")){
				
	  
				MoreGames.openStore(getApplicationContext(), "com.sytera.angrygran");
			}else if(url.equals("https://market.android.com/details?id=com.sytera.warzonegetaway")){
	    		
	  
				MoreGames.openStore(getApplicationContext(), "com.sytera.warzonegetaway");
			}else if(url.equals("https://market.android.com/details?id=com.rennoren.zombiewarriorman")){
	    		
	  
				MoreGames.openStore(getApplicationContext(), "com.rennoren.zombiewarriorman");
			}else if(url.equals("https://market.android.com/details?id=com.sytera.mafiashootout")){
	    		
	  
				MoreGames.openStore(getApplicationContext(), "com.sytera.mafiashootout");
			}else if(url.equals("https://market.android.com/details?id=com.sytera.mentalmouse")){
	    		
	  
				MoreGames.openStore(getApplicationContext(), "com.sytera.mentalmouse");
			}else{
				 Intent i = new Intent(getApplicationContext(), MoreGameActivity.class);
				 startActivity(i);
				
			}
	    
			return true;
	    	
	    	
	    }
	}
	
}
