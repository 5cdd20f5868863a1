/*
 * Hosts a VideoViewer inside an inner RelativeLayout, together with an overlay of four pan-tilt
 * arrow buttons. pushVideoViewer attaches a viewer and then the arrow overlay, so the overlay,
 * added later, is drawn above the video; popVideoViewer detaches both. Presses and releases on the
 * arrows become messages for the Handler set through setmHandler.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalin.R;

public class VideoViewerLayout extends FrameLayout{
	private static final String TAG = VideoViewerLayout.class.getSimpleName();
	
	public VideoViewer videoViewer = null;
	public RelativeLayout mVideoLayout = null;
	private RelativeLayout.LayoutParams layoutParam; 
	private RepeatingImageButton arrowupBtn;
	private RepeatingImageButton arrowdownBtn;
	private RepeatingImageButton arrowleftBtn;
	private RepeatingImageButton arrowrightBtn;
	private RelativeLayout mPTZArrowTooLayout;
	private Handler mHandler;

	public VideoViewerLayout(Context context){
		this(context, null);
	}
	
	public VideoViewerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.videoviewer_layout, this,true);
		videoViewer = (VideoViewer) this.findViewById(R.id.videoviewer_layout);
		mVideoLayout = (RelativeLayout) this.findViewById(R.id.vlayout_framelayout);
		// One shared fill-parent params object is used for every viewer added to mVideoLayout.
		layoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		initPTZArrowLayout();		
	}

	public void initPTZArrowLayout() {
		// A single listener serves all four arrows and tells them apart by view id.
		PTZArrowListener ptzarrowListener = new PTZArrowListener();		
		mPTZArrowTooLayout = (RelativeLayout) this.findViewById(R.id.ptz_arrow_tool_layout);
		arrowupBtn = (RepeatingImageButton) this.findViewById(R.id.ptzarrowup_btn);
		arrowupBtn.setRepeatListener(ptzarrowListener);
		arrowdownBtn = (RepeatingImageButton) this.findViewById(R.id.ptzarrowdown_btn);
		arrowdownBtn.setRepeatListener(ptzarrowListener);
		arrowleftBtn = (RepeatingImageButton) this.findViewById(R.id.ptzarrowleft_btn);
		arrowleftBtn.setRepeatListener(ptzarrowListener);
		arrowrightBtn = (RepeatingImageButton) this.findViewById(R.id.ptzarrowright_btn);
		arrowrightBtn.setRepeatListener(ptzarrowListener);
	}
	
	public void hidePTZArrowTool() {
		mPTZArrowTooLayout.setVisibility(View.GONE);
	}
	
	public void showPTZArrowTool() {
		mPTZArrowTooLayout.setVisibility(View.VISIBLE);
	}
	
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public void setBgColor(boolean isDefaultBGColor){
		videoViewer.setBgColor(isDefaultBGColor);
	}
	
	public void pushVideoViewer(){
		// Attaches the viewer only if it has no parent, first resetting it to fill its parent; the
		// arrow overlay is added after it so it stays on top.
		if(videoViewer != null && videoViewer.getParent() == null){
			videoViewer.setBgWidthHeight(0, 0, false);
			mVideoLayout.addView(videoViewer, layoutParam);
			mVideoLayout.addView(mPTZArrowTooLayout);
		}
	}
	
	public void pushVideoViewer(VideoViewer vv){
		if (vv != null && vv.getParent() == null) {
			// Detaching the current viewer and the overlay first means the overlay has no parent
			// when it is added again; the new viewer then replaces the field.
			popVideoViewer();
			videoViewer = vv;
			mVideoLayout.addView(vv, layoutParam);
			mVideoLayout.addView(mPTZArrowTooLayout);
		}
	}
	
	public void setPopVideoViewer(int width, int height){
		videoViewer.setBgWidthHeight(width, height, true);
	}
	
	public void popVideoViewer(){
		mVideoLayout.removeView(videoViewer);
		mVideoLayout.removeView(mPTZArrowTooLayout);
	}
	
	public VideoViewer getVideoViewer(){
		return videoViewer;
	}
	
	public void videoViewerDraw(){
		// Drawing is skipped while the viewer is detached, so a popped tile renders no frames.
		if(videoViewer != null && videoViewer.getParent() != null){	
			videoViewer.draw();
		}
	}
	
	// 方向键按下或松开时向mHandler发送PTZ命令，arg1为1表示停止
	class PTZArrowListener implements RepeatingImageButton.RepeatListener {

		@Override
		public void onRepeat(ImageView v, boolean isStop) {
			int flag = 0;
			if(isStop) {
				flag = 1;
			}
			// Events that arrive before setmHandler is called are dropped; each arrow maps to its
			// own message code, and arg2 is always 0.
			if(mHandler != null) {
				if(v.getId() == R.id.ptzarrowup_btn) {
					Message msg = mHandler.obtainMessage(112, flag, 0);
					mHandler.sendMessage(msg);
				}
				else if(v.getId() == R.id.ptzarrowdown_btn) { 
					Message msg = mHandler.obtainMessage(113, flag, 0);
					mHandler.sendMessage(msg);
				}
				else if(v.getId() == R.id.ptzarrowleft_btn) {
					Message msg = mHandler.obtainMessage(114, flag, 0);
					mHandler.sendMessage(msg);
				}
				else if(v.getId() == R.id.ptzarrowright_btn) {
					Message msg = mHandler.obtainMessage(115, flag, 0);
					mHandler.sendMessage(msg);
				}
			}
		}
	}
}
