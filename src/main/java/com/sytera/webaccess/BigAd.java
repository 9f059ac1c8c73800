/*
 * Builds a centred ad overlay: a dark back pane, an image layer sized just inside it, and a close
 * button at the layer's right edge. The open count picks one of two slot ids, and an active ad in
 * that slot supplies the image. Tapping the overlay then removes it from bigAdHolder and opens the
 * store for the ad's target.
 */
package com.sytera.webaccess;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sytera.games.MoreGames;
import com.rennoren.penaltyshootout.R;

import java.util.ArrayList;

public class BigAd extends LinearLayout {



    public BigAd(final Context context, final LinearLayout bigAdHolder, float stageScale, ArrayList<DynamicAdData> ads, int opens) {
        super(context);

        this.setGravity(Gravity.CENTER);
        LinearLayout backPane = new LinearLayout(context);

        backPane.setBackgroundResource(R.drawable.blackwindow);
        // Sizes are design units times stageScale. The 750×392 ad layer inside the 758×400 pane
        // leaves a 4-unit border on each side.
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams((int)(758 * stageScale), (int)(400 * stageScale));
        backPane.setLayoutParams(backParams);
        backPane.setGravity(Gravity.CENTER);
        addView(backPane);

        final LinearLayout adLayout = new LinearLayout(context);

        String slotid = "BIGAD1";

        // Alternates slots by open count: opens 3 shows BIGAD1 and opens 4 shows BIGAD2. Negative
        // odd counts give a remainder of -1, so they also fall back to BIGAD1.
        if (opens % 2 == 0)
        {
            slotid = "BIGAD2";
        }

        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams((int)(750* stageScale),(int)(392* stageScale));
        adLayout.setLayoutParams(adParams);


        for (int i = 0; i < ads.size(); i++)
        {
            final DynamicAdData ad = ads.get(i);
            // Each matching active ad is visited, so when several load a bitmap, the last one sets
            // the image and the click target. With none, only the close button responds.
            if (ad.slotid.equals(slotid) && ad.getActive())
            {
                if (ad.bm == null)
                {
                    ad.forceLoadImage();
                }
                if (ad.bm != null)
                {

                    adLayout.setBackgroundDrawable(new BitmapDrawable(ad.bm));

                    setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bigAdHolder.removeView(BigAd.this);
                            MoreGames.openStore(context, ad.adurl);
                        }
                    });
                }

            }
        }
        backPane.addView(adLayout);

        LinearLayout closeButton = new LinearLayout(context);
        closeButton.setBackgroundResource(R.drawable.closebutton);
        LinearLayout.LayoutParams closeParams =new LinearLayout.LayoutParams((int)(68* stageScale), (int)(68* stageScale));
        closeParams.rightMargin = (int)(20* stageScale);
        closeParams.topMargin  = (int)(20* stageScale);
        closeButton.setLayoutParams(closeParams);
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigAdHolder.removeView(BigAd.this);
            }
        });

        adLayout.setGravity(Gravity.RIGHT);
        adLayout.addView(closeButton);

    }





}
