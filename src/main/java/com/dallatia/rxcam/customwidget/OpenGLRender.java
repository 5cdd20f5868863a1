/*
 * Draws one device channel through the SCDevice singleton on the GL thread, passing it a target
 * rectangle for each frame. setRenderDevice selects the dvrId and channel, which stay -1 until it
 * is called. When ResideMenu.isOpened is set, the rectangle shrinks to 80% of the surface. The
 * public clearScreen flag is set from outside and reset to false whenever the surface is created
 * or resized.
 */
package com.dallatia.rxcam.customwidget;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.dallatia.rxcam.network.SCDevice;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRender implements GLSurfaceView.Renderer {
	private SCDevice scDevice = null;
	
	private int dvrId = -1;
	private int channel = -1;
	private int mWidth;
	private int mHeight;
	public boolean clearScreen = true;

	public OpenGLRender(){
		scDevice = SCDevice.getInstance();
		scDevice.init();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		int x;
		int y;
		int width;
		int height;
		
		width = mWidth;
		height = mHeight;
		// Reads a static flag written on the UI thread; e.g. a 1000x600 surface gives x 0, y 120,
		// width 800, height 480 while the menu is open.
		if (ResideMenu.isOpened) {
			x = 0;
			y = (int) (height*0.2);
			width = (int) (mWidth*0.8);
			height = (int) (mHeight*0.8);
		}else {
			x = 0;
			y = 0;
		}
		scDevice.render(dvrId, channel, clearScreen, x, y, width, height);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The surface size is kept for onDrawFrame, which uses it to build the draw rectangle.
		mWidth = width;
		mHeight = height;
		clearScreen = false;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		clearScreen = false;
		// Runs on the GL thread after the EGL context exists, which SCDevice's GL setup needs.
		scDevice.opengl2Init();
	}

	public void setRenderDevice(int dvrId, int channel) {
		this.dvrId = dvrId;
		this.channel = channel;
	}
	
	public int getDeviceId() {
		return this.dvrId;
	}
	
	public int getDeviceChannel() {
		return this.channel;
	}

	public void refreshSurfaceChanged(int dvrId, int channelNumber,
			boolean clearScreen) {
	}
}
