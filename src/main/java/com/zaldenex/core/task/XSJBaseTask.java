/*
 * Runs performTask off the main thread and hands its string result to onTaskFinished, optionally
 * showing a non-cancelable spinner from onPreExecute until the task finishes or is cancelled.
 * Subclasses implement performTask and may override onTaskFinished; text sent through
 * publishProgress becomes the dialog message.
 */
package com.zaldenex.core.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class XSJBaseTask extends AsyncTask<String, String, String> {
	protected Context mContext;
	protected boolean mUi;
	protected ProgressDialog mProgressDialog;

	public XSJBaseTask(Context context, boolean ui) {
		this.mContext = context;
		this.mUi = ui;
		if (mUi) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String ret = null;
		try {
			ret = performTask(params);
		} catch (Exception e) {
			e.printStackTrace();
			// An exception in performTask becomes the result "-1", so onTaskFinished still runs.
			ret = String.valueOf(-1);
		}
		return ret;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mUi) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			onTaskFinished(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is dismissed after onTaskFinished, even when that callback throws.
		if (mUi) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mUi) {
			mProgressDialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (mUi && null != values && values.length > 0) {
			mProgressDialog.setMessage(values[0]);
		}
	}

	protected abstract String performTask(String... params);

	protected void onTaskFinished(String ret) {
	}

}
