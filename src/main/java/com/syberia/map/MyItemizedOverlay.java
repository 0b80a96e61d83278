/*
 * Provides a map marker layer built on OverItemT. It starts with an empty item list and a shared
 * popup view. Adding or removing an item changes the inherited mGeoList and then calls
 * updateOverlay.
 */
package com.syberia.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.syberia.activity.OverItemT;

import java.util.ArrayList;

/**
 * 地图标注图层：共用一个气泡，可增删标注
 */
public class MyItemizedOverlay extends OverItemT {

	public MyItemizedOverlay(Drawable marker, Context context, MapView mapView, View popView,
			MapController controller) {
		super(new ArrayList<OverlayItem>(), marker, context, 0, popView);
	}

	public void addOverlay(OverlayItem item) {
		mGeoList.add(item);
		updateOverlay();
	}

	public void removeOverlay(int index) {
		// index must lie within the list, or remove throws.
		mGeoList.remove(index);
		updateOverlay();
	}
}
