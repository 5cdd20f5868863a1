/*
 * A BitmapDrawable that keeps a weak reference to the image-loading worker that produced it, so
 * holding the drawable does not stop the worker from being garbage-collected; getLoadImageWorker
 * returns that worker, or null once it has been collected.
 */
package com.dallatia.rxcam.customwidget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dallatia.rxcam.activity.AsyncSnapShotGridActivity;

import java.lang.ref.WeakReference;

public class LoadedDrawable extends BitmapDrawable{
	private final WeakReference<AsyncSnapShotGridActivity.AsyncLoadImageWorker> loadImageTaskReference;

	public LoadedDrawable(AsyncSnapShotGridActivity.AsyncLoadImageWorker loadImageTask, Bitmap bitmap) {
		super(bitmap);
		loadImageTaskReference = new WeakReference<AsyncSnapShotGridActivity.AsyncLoadImageWorker>(loadImageTask);
	}

	public AsyncSnapShotGridActivity.AsyncLoadImageWorker getLoadImageWorker(){
		return loadImageTaskReference.get();
	}

}
