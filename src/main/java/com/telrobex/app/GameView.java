/*
 * Hosts the native game in an OpenGL ES 2.0 surface and passes frames, surface setup, touches,
 * pause, audio focus and rewarded-video events to JniApp. The constructor sets focus, immersive
 * system UI and a GameRenderer that is given this view. onSurfaceChanged does one-time native
 * init, guarded by a static flag. Ad, audio-focus and sleep events are wrapped in small Runnables
 * and posted with queueEvent, so their JniApp calls run on the GL thread. Touches are forwarded
 * from the UI thread.
 */
package com.telrobex.app;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.telrobex.JniApp;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class GameView extends GLSurfaceView
{
    /**
     * Kept for its system services, window manager, edit text and keyboard, while the superclass
     * gets the application context.
     */
    private GameActivity activity;

    /**
     * Static, so one-time native init runs once per process even if the view is created again.
     */
    static boolean tacoInited;
	
    public GameView(GameActivity context)
    {
        // The view is built on the application context, not on the activity.
        super(context.getApplication());
        activity = context;
        
        // Gives the view a fixed id of 1.
        setId(1);
        // Focusable in touch mode so the view can hold input focus. onResume asks for it again.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        setSystemVisibilitySettings();

        // GLSurfaceView needs the client version set before setRenderer, so these two lines must
        // stay in this order.
        setEGLContextClientVersion(2);
        setRenderer(new GameRenderer(this));

        if (JniApp.appPreventSleep())
            setKeepScreenOn(true);

        // The try turns a missing method on older platforms into a warning instead of a crash.
        try { 
            setPreserveEGLContextOnPause(true); 
        } catch (Throwable t) { 
            JniApp.warn("Unable to call setPreserveEGLContextOnPause"); 
        }
    }

    public void onDrawFrame(GL10 gl)
    {
        JniApp.update();
    }

	public void onSurfaceChanged(GL10 gl, final int width, final int height)
    {
		// The flag is set before the work, so later size changes never reach oneTimeInit. Only the
		// first width and height are passed on.
		if (!tacoInited)
        {
			tacoInited = true;
						
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE); 
            activityManager.getMemoryInfo(mi);  
            // Bytes to MiB, with 1048576 = 1024 * 1024. For example, 3221225472 bytes gives 3072.
            long availableMegs = mi.availMem / 1048576L;  
      
            // From Jelly Bean on, total device RAM replaces free RAM, so the logged and tested
            // figure changes meaning by API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)  
                availableMegs = mi.totalMem / 1048576L;  
          
            JniApp.log("Available Device RAM: " + availableMegs);
            // At 1024 MiB or less the device counts as low-memory: 1024 gives true and 1025 gives
            // false.
            boolean lowMemDev = (availableMegs > 1024) ? false : true;
			
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Diagonal in inches from pixels per axis density. For example, 1080x1920 at 480 dpi
            // gives 2.25 by 4.0 inches, so sqrt(21.0625) is about 4.59.
            float screenInches = (float)(Math.sqrt( Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2) ));

            JniApp.setDeviceInfo(Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                                 screenInches, lowMemDev ? 1 : 0);
            
            Context application = activity.getApplication();
            // The language is lowercased. The country code is passed as returned, and the display
            // country is in the default locale.
            String langCode = Locale.getDefault().getLanguage().toLowerCase();
            String countryCode = Locale.getDefault().getCountry();
            String countryName = Locale.getDefault().getDisplayCountry();
            JniApp.oneTimeInit(application.getAssets(), application.getFilesDir().getAbsolutePath(), width, height,
                               langCode, countryCode, countryName);

            // Runs only after native init has had the assets path and screen size.
            activity.playGalaLogoVideo();
        }        
	}

    @Override
    public void onPause()
    {
        JniApp.log("GameView.onPause");
        super.onPause();
        
        // Queued after the superclass pause, so the native sleep call runs as a GL-thread event
        // and not on the UI thread.
        queueEvent(onSleep);
    }

    @Override
    public void onResume()
    {
        JniApp.log("GameView.onResume");
        super.onResume();
        
        requestFocus();
    }

    /**
     * One instance is reused for every pause.
     */
    protected Sleep onSleep = new Sleep();
    /**
     * Static nested Runnables hold no reference to the view and carry only the values captured
     * when they are created.
     */
    private static class Sleep implements Runnable
    {
        public void run()
        {
            JniApp.onAppSleep();
        }
    }

    public void onAudioFocusChange(int state)
    {
        // Posts the focus state to the GL thread.
        GameView.this.queueEvent(new AudioFocusChanged(state));
    }
    
    private static class VideoAvailabilityChanged implements Runnable
    {
        /**
         * Captured when posted, so the GL thread sees the value of that event even if later events
         * follow.
         */
        boolean available;
        
        public VideoAvailabilityChanged(boolean availability) { available = availability; }
        
        public void run()
        {
            JniApp.rewardedVideoHasChangedAvailability(available);
        }
    }
    
    public void onRewardedVideoAvailabilityChanged(boolean rewardedVideoAvailability)
    {
        GameView.this.queueEvent(new VideoAvailabilityChanged(rewardedVideoAvailability));
    }
    
    private static class VideoAdRewarded implements Runnable
    {
        String placementName;
        String rewardName;
        int rewardAmount;
        
        public VideoAdRewarded(String pn, String rn, int ra) { placementName = pn; rewardName = rn; rewardAmount = ra; }
        
        public void run()
        {
            JniApp.didReceiveRewardForPlacement(placementName, rewardName, rewardAmount);
        }
    }

    public void onRewardedVideoAdRewarded(String placementName, String rewardName, int rewardAmount)
    {
        GameView.this.queueEvent(new VideoAdRewarded(placementName, rewardName, rewardAmount));
    }
    
    private static class VideoAdShowFailed implements Runnable
    {
        String description;
        int errorCode;
        
        public VideoAdShowFailed(String d, int ec) { description = d; errorCode = ec; }
        
        public void run()
        {
            JniApp.rewardedVideoDidFailToShowWithError(description, errorCode);
        }
    }

    public void onRewardedVideoAdShowFailed(String description, int errorCode)
    {
        GameView.this.queueEvent(new VideoAdShowFailed(description, errorCode));
    }
    
    private static class VideoAdOpened implements Runnable
    {
        public void run()
        {
            JniApp.rewardedVideoDidOpen();
        }
    }

    public void onRewardedVideoAdOpened()
    {
        GameView.this.queueEvent(new VideoAdOpened());
    }
    
    private static class VideoAdClosed implements Runnable
    {
        public void run()
        {
            JniApp.rewardedVideoDidClose();
        }
    }
    
    public void onRewardedVideoAdClosed()
    {
        GameView.this.queueEvent(new VideoAdClosed());
    }
    
    private static class VideoAdClicked implements Runnable
    {
        String placementName;
        String rewardName;
        int rewardAmount;
        
        public VideoAdClicked(String pn, String rn, int ra) { placementName = pn; rewardName = rn; rewardAmount = ra; }
        
        public void run()
        {
            JniApp.didClickRewardedVideo(placementName, rewardName, rewardAmount);
        }
    }
   
    public void onRewardedVideoAdClicked(String placementName, String rewardName, int rewardAmount)
    {
        GameView.this.queueEvent(new VideoAdClicked(placementName, rewardName, rewardAmount));
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        // The masked action drops the pointer-index bits, and actionIndex says which pointer
        // caused a POINTER_DOWN or POINTER_UP.
        final int action = ev.getActionMasked();

        int actionIndex = ev.getActionIndex();
        final int eventPointerId = ev.getPointerId(actionIndex);

        // MOVE and CANCEL report every pointer. POINTER_DOWN and POINTER_UP report only the
        // changed one. For example, with two fingers down and the second lifting, only index 1
        // gets touchEnded.
        for (int i = 0; i < ev.getPointerCount(); i++)
        {
            final int pointerId = ev.getPointerId(i);
            switch (action)
            {
            case MotionEvent.ACTION_MOVE:
                {
                    JniApp.touchMoved(pointerId, ev.getX(i), ev.getY(i));
                }
                break;
            case MotionEvent.ACTION_DOWN:
                {
                    JniApp.touchBegan(pointerId, ev.getX(i), ev.getY(i));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                {
                    if (pointerId == eventPointerId)
                        JniApp.touchBegan(pointerId, ev.getX(i), ev.getY(i));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                {
                    if (pointerId == eventPointerId)
                        JniApp.touchEnded(pointerId, ev.getX(i), ev.getY(i));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                {
                    JniApp.touchCancelled(pointerId, ev.getX(i), ev.getY(i));
                }
                break;
            case MotionEvent.ACTION_UP:
                {
                    // Store the final string and close the keyboard
                    if (activity.editText.hasFocus())
                    {
                        String finalStr = activity.editText.getText().toString();

                        // Without a return key, line breaks are removed, so "ab\r\ncd" becomes
                        // "abcd".
                        if (!(activity.editText.showReturnKey))
                            finalStr = finalStr.replaceAll("\\r\\n|\\r|\\n", "");

                        JniApp.log("MotionEvent.ACTION_UP: '" + finalStr + "'");
                        JniApp.onReplaceText(finalStr);
                        JniApp.onDoneKeyPressed(false);
                        activity.hideKeyboard(false);
                    }

                    JniApp.touchEnded(pointerId, ev.getX(i), ev.getY(i));
                }
                break;
            }
        }
        
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }
    
    /**
     * Flags build up by API level. Below Honeycomb nothing is set. ICS hides navigation, Jelly
     * Bean adds fullscreen and stable layout flags, and KitKat adds sticky immersive mode.
     */
    private void setSystemVisibilitySettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            int visibility = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                visibility = visibility | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
                             View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                visibility = visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            
            setSystemUiVisibility(visibility);
        }
    }
}
