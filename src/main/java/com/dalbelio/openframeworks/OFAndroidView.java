/*
 * Hosts the native app's OpenGL rendering in a continuously redrawn GLSurfaceView and decides when
 * the native side must rebuild its graphics state. Two flags drive that decision: the static
 * mLoad, set on creation and on pause when the EGL context is not kept, and
 * GameUnlockReceiver.IS_NEED_RELOAD, set whenever the GL surface is created. onDrawFrame checks
 * them on the GL thread, calls OFAndroidApp.surfaceCreated_onCommonThread once, clears both flags
 * and then renders a frame.
 */
package com.dalbelio.openframeworks;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.dalbelio.Utils.Utils;
import com.dalbelio.doodleeverything.GameUnlockReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OFAndroidView extends GLSurfaceView {
	private static final String TAG = "OFAndroidView";
	/**
	 * Static, so it is shared by every instance of this view.
	 */
	private static boolean mLoad = false;
	private boolean isEdit = isInEditMode();
    private boolean preserveGLContext;
	
	final private void Log(String key){
		if(isEdit)return;
			Utils.Log(TAG, key);
		}
	
	public OFAndroidView(Context context) {
		super(context);
		init();
	}
	
	public OFAndroidView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		Log("init");
		preserveGLContext = preserveGLContextOnPause();
		mLoad = true;
		// The renderer field is already set here because field initializers run before the
		// constructor body; GLSurfaceView requires setRenderer to be called before setRenderMode.
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	@Override 
	public void onPause() {
		Log("onPause");
		super.onPause();
		// When the context survives the pause, no reload is forced; otherwise the next frame
		// rebuilds the native GL state.
		if (!preserveGLContext) mLoad = true;
	}
	
	private final Renderer renderer = new Renderer() {
		
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log("onSurfaceCreated");
			GameUnlockReceiver.IS_NEED_RELOAD = true;
		}
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log("onSurfaceChanged: width=" + width + ", height=" + height);
			OFAndroidApp.surfaceChanged_onCommonThread(width, height);
		}
		
		@Override
		public void onDrawFrame(GL10 gl) {
			if (mLoad || (!preserveGLContext && GameUnlockReceiver.IS_NEED_RELOAD)){
				Log("reload mLoad = "+mLoad+ " preserveGLContext = "+preserveGLContext+" IS_NEED_RELOAD  ="+GameUnlockReceiver.IS_NEED_RELOAD);
				mLoad = false;
				// Receives the flag's value before it is cleared just below: true after a fresh
				// surface, false when only mLoad triggered the reload.
				OFAndroidApp.surfaceCreated_onCommonThread(GameUnlockReceiver.IS_NEED_RELOAD);
				GameUnlockReceiver.IS_NEED_RELOAD = false;
			}
			OFAndroidApp.render_onCommonThread();
		}
	};

	/**
	 * Calls setPreserveEGLContextOnPause(true) through reflection if the method exists.
	 * @return true if preserveGLContext is set
	 */
	private boolean preserveGLContextOnPause() {
        Method method;
        try {
            method = this.getClass().getMethod("setPreserveEGLContextOnPause", new Class[] { boolean.class });
            if (method != null) {
                method.invoke(this, Boolean.TRUE);
            }
            // Check to see if the device really sets the preserveGLContext to
            // true!
            Method getMethod = this.getClass().getMethod("getPreserveEGLContextOnPause", new Class[] { });
            Object getResult = getMethod.invoke(this, new Object[] { });
            
            // Returns true only when the getter reports true, so a device that ignores the setter
            // is treated as losing its context.
            if (getResult.toString().toLowerCase().compareTo("true") == 0) {
            	return true;
            }
        } catch (NoSuchMethodException e) {
        	// Method not found therefore always re-create GL Context;
            Log.w(TAG, "No method setPreserveEGLContextOnPause found");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Illegal arguments passed to setPreserveEGLContextOnPause", e);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Illegal access to setPreserveEGLContextOnPause", e);
        } catch (InvocationTargetException e) {
            Log.w(TAG, "Invokation target error", e);
        }
        return false;
	}
}
