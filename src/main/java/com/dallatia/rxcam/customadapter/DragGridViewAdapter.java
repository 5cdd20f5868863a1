/*
 * Backs a draggable grid with the fixed set of video viewer layouts held by the shared
 * VideoViewerModule, returning each layout object itself as the cell view. Both constructors copy
 * the module's array into a list in array order and set each layout's background flag. The second
 * constructor also wires a handler and a touch listener into each viewer's add button. Dragging
 * reorders cells by swapping list entries through exchange, which refreshes the grid. The push and
 * pop methods act on whichever layout currently sits at the given grid position.
 */
package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.mediamanager.VideoViewerModule;

import java.util.ArrayList;
import java.util.List;

public class DragGridViewAdapter extends BaseAdapter {
	 
	private static final String TAG = DragGridViewAdapter.class.getSimpleName();
	private Context context = null;
	private ArrayList<VideoViewerLayout> videoViewerLayoutList = null;
	public VideoViewerModule videoViewerModule = null;
	private VideoViewerLayout videoViewsLayout[] = null; 
	
	public DragGridViewAdapter(Context ctx) { 
		context = ctx;
		
		videoViewerLayoutList = new ArrayList<VideoViewerLayout>();
		videoViewerModule = VideoViewerModule.getInstance(context);
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();

		// List index i matches array index i only at construction; later swaps reorder the list
		// but leave the module's array as it was.
		for(int i=0; i<videoViewsLayout.length; i++)
		{
			videoViewsLayout[i].setBgColor(true);
			videoViewerLayoutList.add(i, videoViewsLayout[i]); 
		}		
	}

	public DragGridViewAdapter(Context ctx,  View.OnTouchListener onTouchListener, Handler mHandler)
	{
		context = ctx;
		
		videoViewerLayoutList = new ArrayList<VideoViewerLayout>();
		videoViewerModule = VideoViewerModule.getInstance(context);
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();

		for(int i=0; i<videoViewsLayout.length; i++)
		{
			videoViewsLayout[i].setmHandler(mHandler); 
			videoViewsLayout[i].setBgColor(true);
			videoViewsLayout[i].getVideoViewer().getmLivePlusImageBtn().setOnTouchListener(onTouchListener);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}	
	}

	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	
	public int getCount() { 
		return videoViewerLayoutList.size();
	}

	public int getItemViewType(int position){
		return 0;
	}

	public int getViewTypeCount(){
		return 1;
	}

	public View getItem(int position) { 
		if(position >= videoViewerLayoutList.size())
			return null; 
		return videoViewerLayoutList.get(position);
	}

	public long getItemId(int position) { 
		return position;
	}

	/**
	 * Returns the stored layout and ignores convertView, so each position shows the same live view
	 * object rather than a recycled one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return videoViewerLayoutList.get(position);
	}

	public void exchange(int srcPosition, int desPosition) {
		int size = videoViewerLayoutList.size();
		if (srcPosition < size && desPosition < size && srcPosition != desPosition) {
			// List.set returns the element it replaced, so temp holds the old source entry; e.g.
			// swapping 0 and 2 in [A,B,C] gives [C,B,A]. Equal positions, or either position at or
			// past the size, leave the list untouched and skip the refresh.
			VideoViewerLayout temp = videoViewerLayoutList.set(srcPosition, videoViewerLayoutList.get(desPosition));
			videoViewerLayoutList.set(desPosition, temp);
			notifyDataSetChanged();
		}
	}

	public List<VideoViewerLayout> getVideoViewerLayoutList()
	{
		return videoViewerLayoutList;
	}

	public void layoutPushVideoViewer(int position, boolean isUse) 
	{
		if(position < 0 || position >= videoViewerLayoutList.size())
		{
			return;
		}
		VideoViewerLayout vLayout = videoViewerLayoutList.get(position);
		vLayout.pushVideoViewer();
	}
	
	public void layoutPopVideoViewer(int position)
	{
		if(position < 0 || position >= videoViewerLayoutList.size())
		{
			return;
		}
		VideoViewerLayout vLayout = videoViewerLayoutList.get(position);
		// Hands the layout its current on-screen width and height before popping the viewer.
		vLayout.setPopVideoViewer(vLayout.getWidth(), vLayout.getHeight());
		vLayout.popVideoViewer();
	}
}
