/*
 * Custom title bar that inflates its layout into itself and exposes the back area, title,
 * right-side action and progress bar as public fields. The setTitle overloads choose which parts
 * show. The resource-id overload treats zero as hiding a side, and the string overload treats null
 * or empty as hiding one.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalin.R;

public class HeadLayout extends RelativeLayout
{
	public LinearLayout undo_layout,next_layout;
	public ImageView undo_iv,next_img;
	public TextView title_tv,next_tv;
	public ProgressBar progress;

	public HeadLayout(Context context) {
		// Delegates so that both constructors inflate and bind the same child views.
		this(context, null);
	}

	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_head_title, this, true) ;
		undo_layout = (LinearLayout)findViewById(R.id.undo_layout);
		undo_iv = (ImageView) findViewById(R.id.undo);
		
		next_img = (ImageView) findViewById(R.id.next_img);
		next_layout = (LinearLayout)findViewById(R.id.next_layout);
		
		next_tv = (TextView) findViewById(R.id.next_text);
		title_tv = (TextView) findViewById(R.id.title);
		progress = (ProgressBar) findViewById(R.id.load_progress);
	}
	/**
	 * 
	 * @param undoresId 不为零表示 有返回键
	 * @param textresId 标题
	 * @param nextresId 右侧文字
	 */
	public void setTitle(int undoresId,int textresId,int nextresId)
	{
		if (undoresId == 0){
			undo_layout.setVisibility(View.GONE);
		}else
		{
			// Only the undo and home strings choose a back icon; any other nonzero id leaves the
			// icon and its visibility as they were.
			if (undoresId == R.string.undo)
			{
				undo_iv.setBackgroundResource(R.drawable.head_back_1);
			}else if (undoresId == R.string.home)
			{
				undo_iv.setBackgroundResource(R.drawable.home);
			}
		}
		if (nextresId == 0)
		{
			next_layout.setVisibility(View.GONE);
		}else
		{
			next_layout.setVisibility(View.VISIBLE);
			next_img.setVisibility(View.GONE);
			
			// The live-play title swaps the text action for an add-channel image, whatever nonzero
			// nextresId was passed.
			if(textresId == R.string.liveplaytitle){
				next_tv.setVisibility(View.GONE);
				next_img.setVisibility(View.VISIBLE);
				next_img.setBackgroundResource(R.drawable.live_add_channel);
			}else{
				
				next_tv.setVisibility(View.VISIBLE);
				next_tv.setText(nextresId);
				next_tv.setTextColor(getResources().getColor(R.color.title_right_text_color));
				if (nextresId == R.string.login_add)
				{
					// TextView.setTextSize with one argument takes scaled pixels.
					next_tv.setTextSize(25);
				}
			}
		}
		title_tv.setText(textresId);
	}

	public void setTitle(String undoStr ,String textresId,String nextStr){
		// Only hides parts and never makes one visible again, so a part hidden by an earlier call
		// stays hidden. A non-empty nextStr changes only the text, leaving the image and
		// visibility as they were.
		if (undoStr == null || undoStr.equals("")){
			undo_layout.setVisibility(View.GONE);
		}
		if (nextStr != null && !nextStr.equals("")){
			next_tv.setText(nextStr);
		}else{
			next_layout.setVisibility(View.GONE);
		}
		title_tv.setText(textresId);
	}
	
	public void setTitle(String textresId){
		title_tv.setText(textresId);
	}
}
