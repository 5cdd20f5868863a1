/*
 * Runs one video tile: an OpenGL surface that renders a device's frames, a selectable background,
 * and an overlay that holds a plus button and a loading indicator. Callers move the tile between
 * states with loadingRefresh, playRefresh, stopRefresh and draw. The isPause flag records whether
 * the surface's onPause has run, so onPause and onResume calls stay paired instead of repeating.
 * Every refresh method leaves the surface paused and hidden, and only draw shows and resumes it.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quasalin.R;

public class VideoViewer extends LinearLayout 
{
    private static final String TAG = VideoViewer.class.getSimpleName();
    
    private CustomRelativeLayout videoSelectBg;
    private LinearLayout loadingProgressBar = null;
    
    private ImageButton mLivePlusImageBtn;
    private OpenGLSurfaceView mGLView = null;
    /**
     * setBgWidthHeight resizes the popup params in place, while these inline params stay
     * fill-parent for the tile's whole life.
     */
    private LayoutParams inLayoutParam = null;
    private LayoutParams outLayoutParam = null;
    
    private boolean isShowProgressBar = false; 
    /**
     * True after mGLView.onPause() has run and before the matching onResume(); it starts false
     * because the surface has not been paused yet.
     */
    private boolean isPause = false;
    private LinearLayout  showLivePlusLayout = null;
    
    public VideoViewer(Context context) 
    {
        this(context, null);
    }
    
    public VideoViewer(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        LayoutInflater.from(context).inflate(R.layout.videoviewer, this, true);
        
        // 参数是填充屏幕
        outLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        inLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        videoSelectBg = (CustomRelativeLayout) this.findViewById(R.id.video_select_bg);

        mGLView = (OpenGLSurfaceView) findViewById(R.id.video_view);

        mGLView.setBackgroundResource(R.color.transparent);  //设置背景透明
        mGLView.setVisibility(View.GONE);
        
        mLivePlusImageBtn = (ImageButton) findViewById(R.id.live_plus_btn);
        showLivePlusLayout = (LinearLayout) findViewById(R.id.show_live_plus_btn);

        // Inflated with no parent, so addProgress and removeProgress can attach it to
        // showLivePlusLayout and detach it on demand.
        loadingProgressBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.progress, null);
        
        showLivePlusLayout.setVisibility(View.VISIBLE);
        mLivePlusImageBtn.setVisibility(View.VISIBLE);

    }
    
    public void setBgWidthHeight(int width, int height, boolean isPopup)
    {
        // In popup mode the given size replaces the popup params' size, so (320, 240) makes the
        // background 320 by 240; otherwise width and height are ignored and the background fills
        // its parent.
        if(isPopup)
        {
            outLayoutParam.width = width;
            outLayoutParam.height = height;
            videoSelectBg.setLayoutParams(outLayoutParam);
        }
        else
        {
            videoSelectBg.setLayoutParams(inLayoutParam);
        }
    }
    
    /**
     * 设置视频播放窗口的背景色 
     * 
     */
    public void setBgColor(boolean isDefaultBGColor)
    {
        // True clears the background's selected state and false sets it, so the flag is the
        // inverse of the selection.
        if(isDefaultBGColor)
        {
            videoSelectBg.setSelect(false);
        }
        else
        {
            videoSelectBg.setSelect(true);
        }
        
    }
    
    
    private void setGLSurfaceView(int DeviceID,int serverId,boolean isClean)
    {
        // Resumes the surface first if a refresh method paused it, then sets the clear flag and
        // the device and server to render.
        if (mGLView != null)
        {
            mGLView.setVisibility(View.VISIBLE);
            if(isPause)
            {
            	isPause = false;
                mGLView.onResume();
            }
            mGLView.setClearFlag(isClean);
            mGLView.setRenderDevice(DeviceID, serverId);
        }
    }
    
    public boolean isShowProgressBar()
    {
        return isShowProgressBar;
    }
    
    /**
     * 添加进度条
     */
    private void addProgress()
    {
        // The parent check stops the indicator being added twice, because a view that already has
        // a parent cannot be added again; isShowProgressBar follows whether it is attached.
        if(loadingProgressBar != null && loadingProgressBar.getParent() == null)
        {
            showLivePlusLayout.addView(loadingProgressBar);
            isShowProgressBar = true;
        }
    }
    
    /**
     * 移除进度条
     */
    private void removeProgress()
    {
        if(loadingProgressBar != null && loadingProgressBar.getParent() != null)
        {
            showLivePlusLayout.removeView(loadingProgressBar);
            isShowProgressBar = false;
        }
    }
    
    /**
     * 连接前页面loading动画
     * 
     */
    public void loadingRefresh(int DeviceID,int serverId,String dvrInfor)
    {
        // Hides the plus button but keeps its container visible, because the loading indicator is
        // added into that same container.
        videoSelectBg.setBGColor(false);
        this.setBgWidthHeight(0, 0, false);
        mLivePlusImageBtn.setVisibility(View.GONE);
        showLivePlusLayout.setVisibility(View.VISIBLE);
        
        // A value of -1 in either id leaves the surface untouched; with both ids valid, the
        // surface is resumed, retargeted, then paused again below.
        if (DeviceID != -1 && serverId != -1)
        {
            setGLSurfaceView(DeviceID,serverId,true);
        }
        if(!isPause)
        {
        	isPause = true;
            mGLView.onPause();
        }
        
        mGLView.setVisibility(View.GONE);
        addProgress();
    }
    
    /**
     * 播放视频
     *
     */
    public void playRefresh(int DeviceID,int serverId,String dvrInfor)
    {
        videoSelectBg.setBGColor(false);

        // Hiding this container also hides the indicator it holds; removeProgress below then
        // detaches it.
        showLivePlusLayout.setVisibility(View.GONE);
        
        if (DeviceID != -1 && serverId != -1)
        {
            setGLSurfaceView(DeviceID,serverId,false);
        }
        if(!isPause)
        {
            isPause = true;
            mGLView.onPause();
        }
        
        mGLView.setVisibility(View.GONE);
        
        removeProgress();
    }
    
    /**
     * 转为＋刷新
     *
     */
    public void stopRefresh(int DeviceID,int serverId)
    {
        videoSelectBg.setBGColor(false);

        if (DeviceID != -1 && serverId != -1)
        {
            setGLSurfaceView(DeviceID,serverId,true);
        }
        
        removeProgress();
        if(!isPause)
        {
        	isPause = true;
            mGLView.onPause();
        }
        
        mGLView.setVisibility(View.GONE);
        
        // Shows both the container and the button, since loadingRefresh may have hidden the button
        // and playRefresh the container.
        showLivePlusLayout.setVisibility(View.VISIBLE);
        mLivePlusImageBtn.setVisibility(View.VISIBLE);
        
    }

    public ImageButton getmLivePlusImageBtn()
    {
        return mLivePlusImageBtn;
    }
    
    public LinearLayout getShowLivePlusLayout()
    {
        return showLivePlusLayout;
    }

    
    // 画图
    public void draw()
    {
        // Removes the loading indicator, shows the surface and resumes it if paused, then asks it
        // to render a frame.
        videoSelectBg.setBGColor(false);
        removeProgress();
        if (mGLView != null)
        {
            mGLView.setVisibility(View.VISIBLE);
            if(isPause)
            {
            	isPause = false;
                mGLView.onResume();
            }
            mGLView.DrawFrame();
        }
    }

    public void refreshSurfaceChanged(int devplayHandle, int chno, boolean fullScreen){
    	mGLView.refreshSurfaceChanged(devplayHandle, chno, fullScreen);
    }
}
