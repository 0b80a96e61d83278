/*
 * Turns coordinates into a street address on a new thread using the platform Geocoder, then posts
 * the text to a TextView on the main thread. If no address is found, the view shows the no-address
 * string. For a report, a found address is also set on the report and written back through
 * DBHandler before it is shown. One shared instance is used, and it keeps no state.
 */
package com.syberia.async;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.syberia.activity.R;
import com.syberia.data.DBHandler;
import com.syberia.model.Report;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 在后台线程用 Geocoder 查询坐标的地址，在主线程显示；报送的地址同时保存
 */
public class AsyncAddressLoader {
	private static AsyncAddressLoader instance;

	public static synchronized AsyncAddressLoader getInstance() {
		if (instance == null) {
			instance = new AsyncAddressLoader();
		}
		return instance;
	}

	// 报送的坐标（"lat,lng,acc"）查到的地址保存在报送上并存入数据库
	public void loadAddress(final Report report, final TextView view, final Context context) {
		// gps must hold at least two comma-separated numbers: "30.6,104.1,40.0" gives lat 30.6 and
		// lng 104.1, and the accuracy part is ignored. A malformed value throws here, on the
		// caller's thread.
		String[] tmp = report.getGps().split(",");
		final double lat = Double.parseDouble(tmp[0]);
		final double lng = Double.parseDouble(tmp[1]);
		new Thread() {
			public void run() {
				String address = lookUp(lat, lng, context);
				// Only a found address is saved; a failed lookup leaves the stored report
				// unchanged.
				if (address != null) {
					report.setAddress(address);
					new DBHandler(context).update(report);
				}
				show(address, view, context);
			}
		}.start();
	}

	public void loadAddress(final double lat, final double lng, final TextView view, final Context context) {
		new Thread() {
			public void run() {
				show(lookUp(lat, lng, context), view, context);
			}
		}.start();
	}

	// 地址各行连在一起，查不到时返回 null
	private String lookUp(double lat, double lng, Context context) {
		try {
			// At most one result is requested.
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			StringBuilder text = new StringBuilder();
			// Address lines are joined with no separator. getMaxAddressLineIndex is -1 when there
			// are no lines, which yields an empty string.
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				text.append(address.getAddressLine(i));
			}
			return text.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void show(final String address, final TextView view, final Context context) {
		// A TextView may only be changed on the main thread, so the result is posted to the main
		// looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				view.setText(address == null ? context.getText(R.string.no_address) : address);
			}
		});
	}
}
