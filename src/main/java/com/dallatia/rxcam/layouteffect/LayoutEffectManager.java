/*
 * Keeps the Handler and Context passed to init in package-visible fields; both stay null until
 * init is called.
 */
package com.dallatia.rxcam.layouteffect;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public class LayoutEffectManager {

	Handler mActicityHandler;
	Context mContext;
	public void init(Handler handler,Context context){
		mActicityHandler = handler;
		mContext = context;
		
	}
	
	public void delayTimeAndHideIcon(View imageView ){
	}
}
