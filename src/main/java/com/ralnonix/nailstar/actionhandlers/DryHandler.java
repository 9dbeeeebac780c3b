/*
 * Runs the nail-drying step: a dryer animation rotates forward and back while a dryer sound plays,
 * and the Next button is shown when it finishes. dryNails stores the views, drawable ids and
 * player in static fields, so the animation listeners can reach them. The end of the back rotation
 * marks the Nails as dried and clears those fields. stopDrying cuts the sound and resets the
 * drying flag while a run is in progress.
 */
package com.ralnonix.nailstar.actionhandlers;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.models.Nails;

public class DryHandler {
	private static Animation rotation;
	private static Animation rotationBack;
	private static MediaPlayer dryNailPlayer;
	private static View nailDryerTimerStatic;
	private static ImageView nailDryerImageViewStatic;
	private static ImageView nextButtonStatic;
	private static int nailDryerOnDrawableIDStatic;
	private static int nailDryerOffDrawableIDStatic;
	/**
	 * True from the start of dryNails until the back rotation ends or stopDrying is called. It
	 * keeps a second dryNails call from starting a new run on top of the current one.
	 */
	private static boolean isDrying;

    public static boolean nailsAreDrying() {
        return isDrying;
    }

    /**
     * Only a player that is playing is stopped and released. If the sound has already ended, the
     * player is kept and freed when the back rotation ends.
     */
    public static void stopDrying() {
        if (isDrying) {
            isDrying = false;
            if(dryNailPlayer.isPlaying()) {
                dryNailPlayer.stop();
                dryNailPlayer.release();
                dryNailPlayer = null;
            }
        }
    }

	/**
	 * A call while drying is already true does nothing. Otherwise, it creates or reuses the player
	 * and animations and starts the forward rotation.
	 */
	public static void dryNails(View nailDryerTimer, final Context context,
                                ImageView nailDryerImageView, ImageView nextButton,
                                int nailDryerOnDrawableID, int nailDryerOffDrawableID) {
        if(!isDrying){
            isDrying=true;

            // prepare dryer sound
            if(dryNailPlayer == null){
                dryNailPlayer = MediaPlayer.create(context, R.raw.naildryer);
            }

            // The animations are cleared when a run ends, so each new run loads them again.
            if(rotation == null){
                rotation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
            }
            if(rotationBack == null){
                rotationBack = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_back);
            }

            // Copied to static fields so the listeners use the views of the current run. They are
            // cleared when the run ends.
            nailDryerTimerStatic = nailDryerTimer;
            nailDryerImageViewStatic = nailDryerImageView;
            nextButtonStatic = nextButton;
            nailDryerOnDrawableIDStatic = nailDryerOnDrawableID;
            nailDryerOffDrawableIDStatic = nailDryerOffDrawableID;

            nailDryerTimer.startAnimation(rotation);
            rotation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    dryNailPlayer.start();
                    // The sound is cut after 2.5 s, independent of the animation length.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // By this time stopDrying may have released the player and set it to
                            // null. The catch then absorbs the failed stop.
                            try {
                                dryNailPlayer.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2500);
                    //change nail dryer look
                    nailDryerImageViewStatic.setImageResource(nailDryerOnDrawableIDStatic);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The back rotation starts only after the forward one ends, so the two always
                    // run in order.
                    nailDryerTimerStatic.startAnimation(rotationBack);
                    rotationBack.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            nailDryerImageViewStatic.setImageResource(nailDryerOffDrawableIDStatic);
                            nextButtonStatic.setVisibility(View.VISIBLE);

                            // Marks the Nails as dried before the drying flag is cleared.
                            Nails.getInstance().setDryed(true);
                            isDrying = false;
                            // stopDrying may have dropped the player already.
                            if (dryNailPlayer != null) {
                                dryNailPlayer.stop();
                                dryNailPlayer.release();
                            }
                            dryNailPlayer = null;
                            // Clearing these lets the next dryNails call load fresh animations and
                            // views.
                            rotation = null;
                            rotationBack = null;
                            nailDryerTimerStatic = null;
                            nailDryerImageViewStatic = null;
                            nextButtonStatic = null;
                        }
                    });
                }
            });
        }
    }
}
