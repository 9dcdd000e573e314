/*
 * WebView that, on Honeycomb and earlier, sends touches to a double-tap detector and a pinch
 * detector and keeps a running zoom factor between 1 and 5. It calls the page function
 * disableSwipe to turn swiping off while zoomed past 1.05, and back on below that or on a double
 * tap. It also pauses and resumes the page's media and timers as its window hides and shows.
 * execJS runs script through whichever entry point the running API level supports.
 */
package com.gallevia.elmercurio.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

/**
 * My Webview extension
 * - tracks double-tap and pinch zoom on old API levels to toggle swiping in the page
 */
public class WebViewExt extends WebView {

    /**
     * Both detectors stay null above Honeycomb. onTouchEvent must use the same version test as
     * setGestureListeners, or it would dereference null.
     */
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    /**
     * Zoom estimate built only from pinch gestures. It starts at 1 and ScaleListener keeps it
     * within 1 to 5.
     */
    public float mScaleFactor = 1.f;

    /**
     * Constructors
     */
    public WebViewExt(Context context) {

        super(context);
        setGestureListeners(context);
    }

    public WebViewExt(Context context, AttributeSet attrs) {

        super(context, attrs);
        setGestureListeners(context);
    }

    public WebViewExt(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        setGestureListeners(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {

            mGestureDetector.onTouchEvent(event);
            mScaleDetector.onTouchEvent(event);
        }

        // Every event still reaches WebView's own handling, whatever the detectors return.
        return super.onTouchEvent(event);
    }

    /**
     * Listen to gestures to handle double taps and pinch zoom
     *
     * @param context
     */
    private void setGestureListeners(Context context) {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {

            mGestureDetector = new GestureDetector(context, gestureListener);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {

        // Only GONE and VISIBLE act here, so INVISIBLE leaves the page running.
        super.onWindowVisibilityChanged(visibility);

        // stop play videos, sounds etc
        if (visibility == View.GONE) {

            try {
                // onPause is looked up by reflection, so API levels without the method just skip
                // it. Any lookup or invoke failure is ignored.
                Method m = WebView.class.getMethod("onPause");
                m.invoke(this);

            } catch (Exception e) { /* fail quietly */
            }

            // pauseTimers pauses JavaScript timers for all WebViews in the process, not just this
            // one.
            pauseTimers();

        } else if (visibility == View.VISIBLE) {

            try {
                Method m = WebView.class.getMethod("onResume");
                m.invoke(this);

            } catch (Exception e) { /* fail quietly */
            }

            resumeTimers();
        }
    }

    /**
     * Runs JavaScript, via evaluateJavascript on API 19+ and loadUrl before.
     *
     * @param jsCode
     */
    @SuppressLint("NewApi")
    public void execJS(String jsCode) {        

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A null callback discards the script's result.
                this.evaluateJavascript(jsCode, null);

            } else {
                // Older versions run the code through loadUrl, so jsCode must carry the
                // javascript: prefix, as the callers here do.
                this.loadUrl(jsCode);
            }

        } catch (Exception ex) {
            Log.d("info", "Error in execJS() - Error " + ex);
        }
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        public boolean onDoubleTap(MotionEvent e) {

            // re-enable swipe
            if (mScaleFactor > 1.05f) {
                // A double tap only re-enables swipe, and only when the pinch factor is above
                // 1.05. mScaleFactor itself is not reset.
                execJS("javascript:disableSwipe(false);");
            }

            // refresh screen
            invalidate();
            // Returning true marks the double tap as handled for the detector.
            return true;
        }
    };

    /**
     * Multiplies each step's scale factor into mScaleFactor, so the product tracks total pinch
     * zoom since the view was created.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // update scale factor
            mScaleFactor *= detector.getScaleFactor();

            // don't let the object get too small or too large
            mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 5.0f));

            // disable swipe while zoomed in
            if (mScaleFactor > 1.05f) {
                // From 1.0, a pinch step of 1.2 gives 1.2, which disables swipe. 4.5 times 1.5
                // clamps to 5.0. 1.0 times 0.8 clamps back to 1.0, which re-enables swipe.
                execJS("javascript:disableSwipe(true);");

            } else {
                // Each scale step sends one of the two calls, so the page gets a call on every
                // pinch update.
                execJS("javascript:disableSwipe(false);");
            }

            // refresh screen
            invalidate();

            return true;
        }
    }
}
