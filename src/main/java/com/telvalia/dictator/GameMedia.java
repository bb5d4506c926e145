/*
 * Plays game sounds through a SoundPool and builds view animations whose listener is the Context,
 * which must therefore implement AnimationListener. Sound and ticking preferences are read once at
 * construction; play loads a sound and starts it from the load listener once loading completes.
 * One looping sound can be paused, resumed or stopped through the stream id kept from its
 * playback. stop releases the pool but keeps the reference, while destroy also nulls it so later
 * pause calls skip it.
 */
package com.telvalia.dictator;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class GameMedia {
	SoundPool sp;
	int loopId;
	int loopStream;
	private Context context;
	boolean soundOn;
	boolean tickOn;
	GameMedia(Context c) {
		 context = c;
		 // Up to 5 streams can play at once on the music stream.
		 sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		 
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		 soundOn = settings.getBoolean("pref_sound", true);
		 tickOn = settings.getBoolean("pref_ticking", true);
	}
	
	public void play(int sound, final boolean loop) {
		// Sound must be on, and the ticking sound additionally needs the ticking preference.
		if(soundOn && (sound == R.raw.ticktock?tickOn:true)){
			// Each call loads the resource again, so repeated plays add new sample ids to the
			// pool.
			final int newID = sp.load(context, sound, 1);
			// Only the most recent looping sound is tracked, so pause and resume act on that one
			// alone, through the stream that playing it gave.
			if(loop){ loopId = newID;}
			// Each call replaces the pool's single load listener. The listener plays the sound
			// that finished loading, and loop -1 repeats the tracked looping sound until stopped.
			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool s, int id, int status) {
					int stream = s.play(id, 1, 1, 0, id == loopId?-1:0, 1);
					if(id == loopId){ loopStream = stream;}
				}
			});
		}
	}
	
	public void pause(boolean pause) {
		if(pause){
			// loopId 0 means no looping sound is tracked, as after construction, stop or destroy.
			if(loopId != 0){
				if(sp !=null){
					sp.pause(loopStream);
				}
			}
		}else{
			if(loopId != 0){
				if(sp !=null){
					sp.resume(loopStream);
				}
			}
		}
	}
	
	public void stop() {
		loopId = 0;
		if(sp != null){
			sp.release();
		}
	}
	
	public void destroy() {
		loopId = 0;
		if(sp != null){
			sp.release();
			sp = null;
		}
	}
	
    /**
     * Grows the view from 40% to full size around its centre over 5 seconds and holds the final
     * size.
     */
    public Animation getApproachAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                .4f, 1f, .4f, 1f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        
        scaleAnimation.setDuration(5000);
        scaleAnimation.setFillAfter(true);
        
        // This cast throws ClassCastException unless the Context implements AnimationListener.
        scaleAnimation.setAnimationListener((Animation.AnimationListener)context);
        
        return scaleAnimation;
    }
    
    public Animation getSwirlAnimation() {
    	// false lets each child keep its own interpolator: the scale accelerates from nothing to
    	// full size over 1.1 s while the rotation spins linearly, 300 ms per turn, three turns in
    	// all (one run plus two repeats).
    	AnimationSet set = new AnimationSet(false);
    	
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        
        scaleAnimation.setDuration(1100);
        scaleAnimation.setInterpolator(context, android.R.anim.accelerate_interpolator);
       set.addAnimation(scaleAnimation);     
        RotateAnimation rot = new RotateAnimation(1, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rot.setDuration(300);
        rot.setRepeatCount(2);
        rot.setInterpolator(context, android.R.anim.linear_interpolator);
        
        set.addAnimation(rot); 
        
        set.setAnimationListener((Animation.AnimationListener)context);
        
        return set;
    }

    /**
     * Works depth-first, clearing each background's callback and emptying every child group before
     * its parent removes it.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
	
}
