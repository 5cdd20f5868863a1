/*
 * Sets up a GLSurfaceView for OpenGL ES 2 with a translucent RGBA8888 surface and a 16-bit depth
 * buffer. It draws through an OpenGLRender only when asked to. The view forwards device selection
 * and the clear flag to that renderer, and DrawFrame is how a new frame gets requested.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class OpenGLSurfaceView extends GLSurfaceView implements
		SurfaceHolder.Callback {

	private final static String TAG = OpenGLSurfaceView.class.getSimpleName();
	private OpenGLRender mRenderer;

	public OpenGLSurfaceView(Context context) {
		super(context);
		init();
	}

	public void init() {

		// GLSurfaceView requires the client version and the config chooser to be set before
		// setRenderer, so this order must be kept.
		setEGLContextClientVersion(2);
		if (mRenderer == null) {
			mRenderer = new OpenGLRender();
		}

		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setRenderer(mRenderer);
		// In WHEN_DIRTY mode no frame is drawn until requestRender, so callers must call DrawFrame
		// for new content to show.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public OpenGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setRenderDevice(int dvrId, int channel) {
		mRenderer.setRenderDevice(dvrId, channel);
	}
	
	public int getRenderDeviceId() {
		return mRenderer.getDeviceId();
	}
	
	public int getRenderDeviceChannel() {
		return mRenderer.getDeviceChannel();
	}
	
	public void DrawFrame() {
		requestRender();
	}
	
	/**
	 * 设置是否需要清除屏幕
	 * 
	 * @param isClear
	 *            true清除，false不清除
	 */
	public void setClearFlag(boolean isClear) {
		// The flag is written on the UI thread and read on the GL thread by the next frame, which
		// the call below requests.
		mRenderer.clearScreen = isClear;
		DrawFrame();
	}

	public void refreshSurfaceChanged(final int dvrId, final int channelNumber,
			final boolean wipeOff) {
		mRenderer.refreshSurfaceChanged(dvrId, channelNumber, wipeOff);
	}
}
