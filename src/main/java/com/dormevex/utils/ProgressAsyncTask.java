/*
 * Shows a non-cancelable progress dialog from start until the result is handed back, through
 * AsyncTask's onStart and onEnd hooks.
 */
package com.dormevex.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * An AsyncTask that shows a progress dialog while its task runs.
 */
public class ProgressAsyncTask extends AsyncTask
{
	private ProgressDialog mProgressDlg;

	public ProgressAsyncTask(Activity activity, Callback callback)
	{
		super(callback);
		mProgressDlg = new ProgressDialog(activity);
		// The user cannot dismiss it while the task runs.
		mProgressDlg.setCancelable(false);
	}

	@Override
	protected void onStart()
	{
		mProgressDlg.show();
	}

	@Override
	protected void onEnd()
	{
		mProgressDlg.dismiss();
	}
}
