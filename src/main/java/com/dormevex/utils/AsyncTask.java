/*
 * Pairs a worker thread with a main-looper Handler. start calls onStart on the caller's thread and
 * runs onTask off it, then posts onEnd followed by onFinish back to the main thread.
 */
package com.dormevex.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs Callback.onTask on a worker thread, then hands its result to Callback.onFinish on the main
 * thread.
 */
public class AsyncTask
{
	public interface Callback
	{
		Object onTask();
		void onFinish(Object result);
	}

	private Callback mCallback;
	private Handler  mHandler = new Handler(Looper.getMainLooper());

	public AsyncTask(Callback callback)
	{
		mCallback = callback;
	}

	public void start()
	{
		onStart();
		new Thread(new Runnable() {
			public void run() {
				final Object result = mCallback.onTask();
				mHandler.post(new Runnable() {
					public void run() {
						// onEnd runs first, so a subclass's progress UI is gone before onFinish
						// sees the result.
						onEnd();
						mCallback.onFinish(result);
					}
				});
			}
		}).start();
	}

	protected void onStart()
	{
	}

	protected void onEnd()
	{
	}
}
