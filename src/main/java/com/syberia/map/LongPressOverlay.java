/*
 * Watches touches on the map through a GestureDetector. On a long press, it converts the touch
 * pixel to a map point, stores it in the Map screen's locPoint and sends MSG_VIEW_LONGPRESS to the
 * given handler. locPoint is therefore set before the handler gets the message.
 */
package com.syberia.map;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.syberia.activity.Map;

/**
 * 长按地图：记下长按的位置并通知地图界面取地址
 */
public class LongPressOverlay extends Overlay {
	private GestureDetector gestureDetector;

	public LongPressOverlay(final Map map, final MapView mapView, final Handler handler,
			MapController controller) {
		gestureDetector = new GestureDetector(map, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				map.locPoint = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
				handler.sendEmptyMessage(map.MSG_VIEW_LONGPRESS);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// Returning the detector's result lets the map and other overlays handle any touch it does
		// not consume.
		return gestureDetector.onTouchEvent(e);
	}
}
