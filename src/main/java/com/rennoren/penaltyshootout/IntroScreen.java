/*
 * Shows a four-second splash, then a landscape menu with play and more-games buttons, two ad
 * slots, an optional full-screen ad and prompts for rating and for Flash. onCreate posts a
 * Launcher to run showMain after 4000 ms and then calls processDynamicAds, which loads the stored
 * ad list into ads and may refresh it from an XML feed, so ads is set before showMain can run.
 * getAd and getAdLink search that shared list by slot id to get the slot images and their store
 * targets. Launch counters, the rated flag, the last refresh time and the promo time are kept in
 * the "AVAds" preferences. onStop, onRestart and the Launcher's cancelled flag stop the menu from
 * appearing while the activity is stopped.
 */
package com.rennoren.penaltyshootout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytera.games.MoreGameActivity;
import com.sytera.games.MoreGames;
import com.sytera.webaccess.AdDatabase;
import com.sytera.webaccess.BigAd;
import com.sytera.webaccess.DynamicAdData;
import com.sytera.webaccess.WebAccess;
import com.sytera.webaccess.WebData;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IntroScreen extends Activity {
	
	/**
	 * Ad records loaded from adDatabase and merged with the feed in processDynamicAds; every
	 * lookup in this class reads it, and it is handed to BigAd.
	 */
	private ArrayList<DynamicAdData> ads;
	
	/**
	 * Created in processDynamicAds and closed in onDestroy.
	 */
	private AdDatabase adDatabase;
	private Handler handler;
	/**
	 * Kept in a field so onStop can cancel it and onRestart can post it again.
	 */
	private Launcher launcher;
	
	/**
	 * Builds the full-screen ad on the main thread when showBigAdvert sends it a message; the
	 * message carries no data.
	 */
	private Handler bigAdHandler = new Handler(){
		
		public void handleMessage(Message msg){
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int ht = displaymetrics.heightPixels;
			
			
			
			
			// Scales by screen height against a 480-pixel base, so a screen 720 pixels high gives
			// 1.5.
			float heightRatio = ht/480f;
			
			
			//open the interstitial
			
			SharedPreferences settings = getSharedPreferences("AVAds", 0);
			//load in our number of times opened
			int opens = settings.getInt("times opened2", 0);
			
			
			// This counter is separate from "times opened", which showRateQuestion uses.
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("times opened2", opens+1);
			editor.commit();
			
			LinearLayout bigAdHolder = findViewById(R.id.bigAdHolder);
			
			// BigAd gets the count read before this increment, so the first open passes 0.
			BigAd ad = new BigAd(getApplicationContext(),bigAdHolder,heightRatio,ads,opens);
	
			bigAdHolder.addView(ad);
			
			
			
		}
	};
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.preloader);
		 
		handler = new Handler();
		
		
		// The launcher shows the menu 4000 ms later unless onStop cancels it first.
		launcher = new Launcher();
		//postDelay the function
		handler.postDelayed(launcher, 4000);
		
		// Runs on the main thread before onCreate returns, so ads is assigned before the posted
		// launcher can run.
		processDynamicAds("http://adserver.example/a/ad/50009");
	}
	
	/**
	 * Sends one message to bigAdHandler when any ad in slot BIGAD1 or BIGAD2 is active; with none,
	 * no full-screen ad is built.
	 */
	public void showBigAdvert(){
		
		boolean hasAd = false;
		for(int i=0;i<ads.size();i++){
			// An entry that throws, such as one with a null slotid, is skipped.
			try {
				
				
				if(ads.get(i).slotid.equals("BIGAD1") && ads.get(i).getActive())
					hasAd = true;
				
				else if(ads.get(i).slotid.equals("BIGAD2") && ads.get(i).getActive())
					hasAd = true;
				
				
			} catch (Exception e) {
			}
		}
		
		//display ad
		if(hasAd){
			Message m = bigAdHandler.obtainMessage();
			bigAdHandler.sendMessage(m);
		}
	}
	
	/**
	 * Run once by the Launcher: shows the menu, the big ad and the Flash check, wires the buttons,
	 * fills the two ad slots and asks for a rating.
	 */
	public void showMain(){
		
		// The buttons and ad slot views below can only be found after this layout is set.
		setContentView(R.layout.intro);
		
		showBigAdvert();
		
		
		testIfFlashInstalled();
		

			   
		   ImageView playBtn = findViewById(R.id.playBtn);
		   ImageView moreBtn = findViewById(R.id.moreBtn);
		   
		   playBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			
					Intent i = new Intent(getApplicationContext(), PenaltyKicksActivity.class);
					startActivity(i);
				
				
			}
			   
		   });
		   
		   
		   moreBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			
					Intent i = new Intent(getApplicationContext(), MoreGameActivity.class);
					startActivity(i);
				
				
			}
			   
		   });
		   
			
	           LinearLayout adSlot1 = findViewById(R.id.adslot1);
	   		LinearLayout adSlot2 = findViewById(R.id.adslot2);
	   	
	   		// Picks a random index from 0 to two below the list size; with 6 ads, Math.random()*4
	   		// gives 0 to 3, so slot1 becomes "title0" to "title3".
	   		int slotId = (int)(Math.random()*(ads.size()-2));
	   		if(slotId == ads.size())
	   			slotId--;
	   		final String slot1 = "title" + slotId;
	   		
	   		
	   		int slotId2 = (int)(Math.random()*(ads.size()-2));
	   		
	   		int count =0;
	   		// Rerolls at most five times to make the second slot differ from the first; after that
	   		// the two may still match.
	   		while(slotId2 == slotId && count < 5){
	   			count++;
	   			slotId2 = (int)(Math.random()*(ads.size()-2));
	   			if(slotId2 == ads.size())
	   				slotId2--;
	   		}
	   		
	   		final String slot2 = "title" + slotId2;
	   		ImageView i1 = new ImageView(getApplicationContext());
	   		// When no ad has this slot name, getAd returns null, and the bundled ad3 image is
	   		// shown with a fixed store package instead.
	   		Bitmap bm = getAd(slot1);
	   		if(bm !=null){
	   			i1.setImageBitmap(bm);
	   			i1.setOnClickListener(new OnClickListener(){
	   				
	   				public void onClick (View v){
	   					
	   					openLink(getAdLink(slot1));
	   				}
	   				
	   			});
	   		}else{
	   		i1.setImageResource(R.drawable.ad3);
	   		
	   		
	   		i1.setOnClickListener(new OnClickListener(){
	   				
	   				public void onClick (View v){
	   					
	   					openLink("com.sytera.angrygran");
	   				}
	   				
	   		});
	   		
	   	}
	   		
	   		// The second slot uses the same fallback, with ad4 and its own package.
	   		ImageView i2 = new ImageView(getApplicationContext());
	   		bm = getAd(slot2);
	   		if(bm !=null){
	   			i2.setImageBitmap(bm);
	   			i2.setOnClickListener(new OnClickListener(){
	   				
	   				public void onClick (View v){
	   					
	   					openLink(getAdLink(slot2));
	   				}
	   				
	   			});
	   		}else{
	   		i2.setImageResource(R.drawable.ad4);
	   		i2.setOnClickListener(new OnClickListener(){
	   				
	   				public void onClick (View v){
	   					
	   					openLink("com.rennoren.zombiewarriorman");
	   				}
	   				
	   		});
	   		
	   	}
	   		
	   	Log.v("IntroScreen","slot 1 = "+slot1);
	   	Log.v("IntroScreen","slot 2 = "+slot2);
	  

	   		adSlot1.addView(i1);
	   		adSlot2.addView(i2);
	   		
	   	// Comes after the Flash check, so both dialogs can appear on the same launch.
	   	showRateQuestion("Penalty Shootout","com.rennoren.penaltyshootout");
	   	
	   	
	   	
		
		
	
		
	}
	
	/**
	 * Counts each menu show in "times opened" and asks for a rating from the second show on until
	 * the user taps Ok. Cancel only closes the dialog, so the question comes back next time.
	 * Example: the first launch reads 0 and shows nothing; the second reads 1 and shows the
	 * dialog.
	 */
	protected void showRateQuestion(String title,final String packageString){
		
			SharedPreferences settings = getSharedPreferences("AVAds", 0);
			//load in our number of times opened
			int opens = settings.getInt("times opened", 0);
			boolean rated = settings.getBoolean("rated", false);
			
			
			final SharedPreferences.Editor editor = settings.edit();
			editor.putInt("times opened", opens+1);
			editor.commit();
			
			
			if(opens > 0 && !rated){
				//showrate question
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Rate me in market");
				builder.setMessage("Hello users, If you like "+title+", please give us 5 stars. Your sustained support is the source of our improvement")
					   .setCancelable(false)
					   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					    	   
					    	   //open the store
					    	   MoreGames.openStore(IntroScreen.this, packageString);
					    	   
					    	   
					    	   // The rated flag is set only here, after the store is opened, and
					    	   // it stops all later prompts.
					    	   editor.putBoolean("rated", true);
					    	   editor.commit();
					    	   
					       }
					   })
					   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					            dialog.cancel();
					       }
					   });
				AlertDialog alert = builder.create();
				alert.show();
			}
		
	}
	
	/**
	 * Asks the package manager for the explicit Flash component; a null or empty result counts as
	 * Flash missing, and the dialog offers its store page.
	 */
	private void testIfFlashInstalled(){
		
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.adobe.flashplayer", "com.adobe.flashplayer.FlashExpandableFileChooser"));
		 
		PackageManager pm = this.getPackageManager();
		
		
		List<ResolveInfo> activities = pm.queryIntentActivities(intent,0);
		
		if(activities == null || activities.size() <= 0){
	
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Flash not found");
			builder.setMessage("to play this game you must have flash installed")
				   .setCancelable(false)
				   .setPositiveButton("Get Flash", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    	   
				    	   //open the store
				    	   MoreGames.openStore(IntroScreen.this, "com.adobe.flashplayer");
				    	   
				    	  
				    	   
				       }
				   })
				   .setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				       }
				   });
			AlertDialog alert = builder.create();
			alert.show();
			
		}
		
	
	}
	@Override
	public void onDestroy(){ 
		super.onDestroy();
		// adDatabase was created during onCreate by processDynamicAds.
		adDatabase.close();
	
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Stops a pending launcher from switching to the menu while the activity is not visible.
		launcher.cancelled=true;
		
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		//the splash was left before the menu showed: wait again
		if(findViewById(R.id.playBtn) == null){
			// Drops any run still queued before posting a fresh full 4000 ms wait.
			handler.removeCallbacks(launcher);
			launcher.cancelled=false;
			handler.postDelayed(launcher, 4000);
		}
	}
	/**
	 * The argument is treated as a store package and passed to MoreGames.openStore.
	 */
	protected void openLink(String adLink) {
    	   MoreGames.openStore(this, adLink);
		
	}
	
	/**
	 * Returns the adurl of the first ad whose slotid equals the argument, or null when ads is null
	 * or nothing matches; entries that throw are skipped.
	 */
	public String getAdLink(String adLink){
		
		
		if(ads != null){
		
			for(int i=0;i<ads.size();i++){
				try {
					if(ads.get(i).slotid.equals(adLink))
						return ads.get(i).adurl;
					
				} catch (Exception e) {
				}
				
				
			}
		}
		
		return null;
	}
	
	/**
	 * Same search as getAdLink, but returns the matching ad's bm field.
	 */
	protected Bitmap getAd(String slotid){
		
		if(ads !=null){
		for(int i=0;i<ads.size();i++){
			try {
				if(ads.get(i).slotid.equals(slotid))
					return ads.get(i).bm;
					
			} catch (Exception e) {
			}
			
			
		}
		}
		
		return null;
	}
	
	/**
	 * Loads the stored ads. At most once per 24 hours, and only when online, it fetches the XML
	 * feed, clears the table, merges the feed's ads into the list by slotid and may store a new
	 * promo time. Last, every ad in the list, stored or fetched, loads its image and is written to
	 * adDatabase.
	 */
	protected void processDynamicAds(String xmlLink){
		
		
		adDatabase = new AdDatabase(getApplicationContext());
		
		ads = adDatabase.getAds(this);
		
		//get the time from the prefernces
		
		SharedPreferences settings = getSharedPreferences("AVAds", 0);
		long lastUpdate = settings.getLong("last update", 0);
		long time = System.currentTimeMillis();
		// 24 × 60 × 60 × 1000 ms, which is one day.
		long updateTime = 86400000L;
		
		
		if(isOnline() && lastUpdate+updateTime<time){
			
			//update by 24 hours
			
			//update preferences
			final SharedPreferences.Editor editor = settings.edit();
			// The time is saved before the request, so a failed fetch or parse still waits a full
			// day before the next try.
			editor.putLong("last update", time);
			editor.commit();
			
			
			
			WebData[] data = new WebData[0];
			String response = WebAccess.sendRequest(data,xmlLink);
			Log.v("AVAndEngineBase","this is the result");
			Log.v("AVAndEngineBase",response);
			//parse xml
			try{

				// The table is emptied here because the loop at the end writes the whole merged
				// list back.
				adDatabase.deleteAllAds();
				
				
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			    factory.setNamespaceAware(true);
			    XmlPullParser xpp = factory.newPullParser();
			 
			    xpp.setInput( new StringReader ( response ) );
			    int eventType = xpp.getEventType();
			    while (eventType != XmlPullParser.END_DOCUMENT) {
			     if(eventType == XmlPullParser.START_DOCUMENT) {
			         
			     } else
			     if(eventType == XmlPullParser.START_TAG) {
			         
			    	 // Each ad tag becomes one DynamicAdData. Unknown attributes are ignored, and
			    	 // any parse error drops only that ad.
			    	 if(xpp.getName().equals("ad")){
			    	
			    	 try {
			    		 DynamicAdData ad = new DynamicAdData(this);
			    		 for(int i=0;i<xpp.getAttributeCount();i++){
				    		  
			    			 if(xpp.getAttributeName(i).equals("updatetime"))
			    				 ad.updatetime = Integer.parseInt(xpp.getAttributeValue(i));
			    			 
			    			 else if(xpp.getAttributeName(i).equals("slotid"))
			    				 ad.slotid= xpp.getAttributeValue(i);
			    			 
			    			 else if(xpp.getAttributeName(i).equals("adurl"))
			    				 ad.adurl= xpp.getAttributeValue(i);
			    			 
			    			 else if(xpp.getAttributeName(i).equals("imgurl"))
			    				 ad.imgurl= xpp.getAttributeValue(i);
			    			 
			    			 
			    			 else if(xpp.getAttributeName(i).equals("hd"))
			    				 ad.hd= xpp.getAttributeValue(i).equals("true");
			    			 
			    			 else if(xpp.getAttributeName(i).equals("x"))
			    				 ad.x = Float.parseFloat(xpp.getAttributeValue(i));
			    				 
			    			 else if(xpp.getAttributeName(i).equals("y"))
			    				 ad.y = Float.parseFloat(xpp.getAttributeValue(i));
			    			 
			    			 else if(xpp.getAttributeName(i).equals("hd"))
			    				 ad.hd = xpp.getAttributeValue(i).equals("true");
			    			 
			    			 else if(xpp.getAttributeName(i).equals("active")){
			    				 
			    				 String val = xpp.getAttributeValue(i);
			    				 // Only the exact value "1" makes the ad active.
			    				 boolean act = val.equals("1");
			    				 
			    				 if(!act)
			    					 Log.v("DynamicAdData","inactive "+ad.slotid);
			    				 else
			    					 Log.v("DynamicAdData","active "+ad.slotid);
			    				 
			    				 ad.setActive(act);
			    			 }
			    			 
			    			  
					      }
			    		 
			    		//check if the ad is already stored
			    		 boolean notin = true;
			    		 // If an ad with the same slotid is already in the list, the new one
			    		 // replaces it, marked updated, only when updatetime differs. Otherwise
			    		 // the old entry stays and the new one is dropped.
			    		 for(int j=0;j<ads.size();j++){
							 if(ads.get(j).slotid.equals(ad.slotid)){
							
								 if(ads.get(j).updatetime != ad.updatetime){
									 ad.setUpdated(true);
									 ads.set(j, ad);
								 }
								 notin = false;
							 }
							
							
					 	}
			    		 
			    		 if(notin)
			    			 ads.add(ad);
					      
					    
			    		
						
					} catch (Exception e) {
					}
			    }else if(xpp.getName().equals("container")){
			    	
			    
			    	// A container tag changes the promo time only when it has a slotid attribute;
			    	// its description then holds the new value.
			    	boolean updateTimeLabel = false;
			    	String description = "3600000";
			    	
			    	for(int i=0;i<xpp.getAttributeCount();i++){
			    		 
			    		if(xpp.getAttributeName(i).equals("slotid"))
			    			updateTimeLabel = true;
			    		else if(xpp.getAttributeName(i).equals("description")){
			    			
			    			description = xpp.getAttributeValue(i);
			    			
			    			
			    		}
			    			  
					}
			    	
			    	if(updateTimeLabel){
			    		
			    		long newPromoTime;
			    		
			    		try {
			    			// A description that is not a number falls back to
			    			// AdDatabase.promoTime; a missing one uses the 3600000 default above.
			    			newPromoTime = Long.parseLong(description);
			    		} catch (NumberFormatException e) {
			    			newPromoTime = AdDatabase.promoTime;
			    		}
			    		
			    		final SharedPreferences.Editor edit = settings.edit();
			    		
			    		edit.putLong("PROMO_TIME", newPromoTime);
			    		edit.commit();
			    		
			    	}
			    	
			    }
			    }
			     eventType = xpp.next();
			    }
			   
			
			
			
			}catch(Exception e){
			// A failure stops reading the feed; ads merged before it stay in the list and are
			// still saved below.
			e.printStackTrace();
			}
			
		}
		
		
		
		
		
		
		// Runs on every call, not only after a fetch.
		for(int i=0;i<ads.size();i++){
			ads.get(i).loadImage();
			adDatabase.addAd(ads.get(i));
	 	}
		
	
		
	}

	
	/**
	 * True only when there is an active network and it reports itself connected.
	 */
	protected boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Runs showMain once; cancelled blocks later runs until onRestart clears it.
	 */
	private class Launcher implements Runnable{
		
		public boolean cancelled = false;
		
		public void run(){
			
			if(!cancelled){
				showMain();
				// Set after the menu is shown, so a second post cannot build it again.
				cancelled=true;
			}
			
		}
	};
	
}
