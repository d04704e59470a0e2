package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the branded splash image for up to _splashTime ms, or until the screen is touched, then
 * opens Home.
 */
public class Splash extends Activity {    	
	private Activity activityRef;
	protected volatile boolean _active = true;	// If the timer is active
    /**
     * In milliseconds. It is polled in 200 ms steps, so 2000 gives 10 checks.
     */
    protected int _splashTime = 2000; 			// Time to display splash screen

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (customTitleSupported) {
        	getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
        }
        
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.splash);
    	activityRef = this;
    	StyleInterface styleInterface = new StyleInterface(this);
    	
    	ImageView picture = (ImageView) findViewById(R.id.splash_image);
    	picture.setImageResource( styleInterface.getDrawableByName("splash", getApplicationContext()) );
    	picture.setVisibility(View.VISIBLE);
        
        // thread for displaying the SplashScreen
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // waited grows only while _active is true. A touch clears it, ending the loop
                    // at the next 200 ms tick.
                    while(_active && (waited < _splashTime)) {
                        sleep(200);
                        if(_active) {
                            waited += 200;
                        }
                    }
                } catch(InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs after a normal end, a touch or an interrupt, so Home is started unless
                    // the user has left the splash with back. It is started from the background
                    // thread.
                    if (!isFinishing()) {
                        finish();
                    
                        // launch actual application screen when timer is finished
                        Intent intent = new Intent(activityRef, Home.class);
                        activityRef.startActivity(intent);
                    }
                }
            }
        };

        // start thread
        splashTread.start();
    }    

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if(evt.getAction() == MotionEvent.ACTION_DOWN) {
            // Any touch-down ends the wait. Returning true consumes every touch event.
            _active = false;
        }
        return true;
    }
}
