/*
 * Adapts an OnAsyncLoadListener to AsyncTask. The prepare callback runs on the UI thread, the
 * start callback runs on a worker thread, and its return value goes to the finish callback back on
 * the UI thread.
 */
package com.syberia.async;

import android.os.AsyncTask;

import com.syberia.listener.OnAsyncLoadListener;

/**
 * 异步加载：先调用 onPrepareListener，后台执行 onStartListener，完成后把结果交给 onFinishListener
 */
public class AsyncDataLoader extends AsyncTask<Void, Void, Object> {
	private OnAsyncLoadListener listener;

	public AsyncDataLoader(OnAsyncLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onPrepareListener();
	}

	@Override
	protected Object doInBackground(Void... params) {
		return listener.onStartListener();
	}

	@Override
	protected void onPostExecute(Object result) {
		listener.onFinishListener(result);
	}
}
