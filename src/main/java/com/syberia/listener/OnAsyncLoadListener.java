package com.syberia.listener;

public interface OnAsyncLoadListener {

	/**
	 * Called before loading data.
	 */
	public void onPrepareListener();

	/**
	 * Request the implementation class to send the loaded data.
	 */
	public Object onStartListener();

	/**
	 * Called after the loading was done.
	 */
	public void onFinishListener(Object data);
}
