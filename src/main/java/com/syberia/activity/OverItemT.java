/*
 * Map overlay that draws a titled marker for each OverlayItem and shows one shared popup bubble
 * when a marker is tapped. The list passed in becomes the overlay's backing list, and populate
 * must run after that list changes, which is what updateOverlay does. onTap reads the item's
 * snippet in one of two formats. A comma-separated report id and text loads the report from the
 * database, and a semicolon-separated place record is shown as title, phone, address and
 * description. The bubble's click listener opens report detail only for the report format.
 */
package com.syberia.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.syberia.data.DBHandler;
import com.syberia.model.Report;
import com.syberia.util.TextUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class OverItemT extends ItemizedOverlay<OverlayItem> {
	
	/**
	 * Backing list read by size and createItem. The constructor replaces it with the caller's
	 * list, so later edits to that list need updateOverlay.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	
	private View popView = null;
	
	
	/**
	 * Pixel offset of the bubble from its anchor point. A y of -50 moves it 50 pixels up from the
	 * point.
	 */
	private int layout_x=0, layout_y=-50;
	
	private Report report = null;

	private Context mContext;
	private Drawable marker;
	/**
	 * Set to -1 after a place-record tap, which stops the click listener from opening detail.
	 */
	private long reportId;
	private DBHandler dbHandler;

	public OverItemT(List<OverlayItem> list, Drawable marker, Context context, int count, View mPopView) {
		// boundCenterBottom anchors the bottom centre of the marker at the item's geographic
		// point.
		super(ItemizedOverlay.boundCenterBottom(marker));
		this.marker = marker;
		this.mContext = context;
		this.popView = mPopView;
		dbHandler = new DBHandler(mContext);
		mGeoList = list;
		populate();
	}
	public void updateOverlay() { 
		populate(); 
	} 
	@Override
	public void draw(Canvas canvas, MapView mapView,boolean shadow) {
		Projection projection = mapView.getProjection();
		// Titles are drawn first, 30 pixels left of each point's pixel position, and super.draw
		// then paints the markers over them.
		for(int index = size()-1;index >= 0;index--) {
			OverlayItem overLayItem = getItem(index);
			String title= overLayItem.getTitle();
			
			Point point = projection.toPixels(overLayItem.getPoint(),null);
			
			Paint paintText = new Paint();
			paintText.setColor(Color.BLUE);
			paintText.setTextSize(15);
			
			canvas.drawText(title,point.x -30, point.y, paintText);
		}
		super.draw(canvas,mapView,shadow);
		boundCenterBottom(marker);
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
	
	@Override
	protected boolean onTap(int i) {
		setFocus(mGeoList.get(i));
		// The bubble is shared by every overlay; the one whose item was tapped takes its clicks.
		popView.setOnClickListener(clickListener);
		OverlayItem overlayItem = mGeoList.get(i);
		GeoPoint pt = mGeoList.get(i).getPoint();
		String desc = overlayItem.getSnippet();
		MapView.LayoutParams params = (MapView.LayoutParams) popView.getLayoutParams();
		params.point = pt;
		params.x = layout_x;
		params.y = layout_y;
		
		TextView title_TextView = (TextView) popView.findViewById(R.id.map_bubbleTitle);
		TextView desc_TextView = (TextView) popView.findViewById(R.id.map_bubbleText);
		TextView address_TextView = (TextView) popView.findViewById(R.id.map_bubbleAddress);
		TextView memo_TextView = (TextView) popView.findViewById(R.id.map_bubbleMemo);
		
		title_TextView.setVisibility(View.GONE);
		desc_TextView.setVisibility(View.GONE);
		address_TextView.setVisibility(View.GONE);
		memo_TextView.setVisibility(View.GONE);
		
		// Clearing report first keeps a tap on an item with an empty snippet from leaving an
		// earlier report for the click listener.
		report = null;
		if(desc!=null&&!"".equals(desc)){
			// Report format is id,text, for example 12,hello; the text after the id may hold commas.
			if (desc.matches("(?s)\\d+,.*")) {
				title_TextView.setText(R.string.report_info);
				title_TextView.setVisibility(View.VISIBLE);
				desc_TextView.setVisibility(View.VISIBLE);
				String[] tmp = desc.split(",", 2);
				reportId=Integer.parseInt(tmp[0]); 
				try {
					report = dbHandler.getReportById(reportId);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				desc_TextView.setText(TextUtil.formatText(tmp[1]));
			} else if(desc.indexOf(";")!=-1){
				report = null;
				String[] tmp = desc.split(";");
				// Each field is shown only when it is present and isn't the placeholder "--" or
				// "null". For example, Cafe;--;Main St shows the title and the address only.
				if (tmp.length >= 1 && !"--".equals(tmp[0])&& tmp[0]!=null&&!"null".equals(tmp[0])) {
					title_TextView.setText(tmp[0]);
					title_TextView.setVisibility(View.VISIBLE);
				}
				if (tmp.length >= 2 && !"--".equals(tmp[1])&& tmp[1]!=null&&!"null".equals(tmp[1])) {
					desc_TextView.setText("电话：" + tmp[1]);
					desc_TextView.setVisibility(View.VISIBLE);
				}
				if (tmp.length >= 3 && !"--".equals(tmp[2])&& tmp[2]!=null&&!"null".equals(tmp[2])) {
					address_TextView.setText("地址：" + tmp[2]);
					address_TextView.setVisibility(View.VISIBLE);
				}
				if (tmp.length >= 4&& !"--".equals(tmp[3])&& tmp[3]!=null&&!"null".equals(tmp[3])) {
					memo_TextView.setText("描述：" + TextUtil.formatText(tmp[3]));
					memo_TextView.setVisibility(View.VISIBLE);
				}
				
				reportId =-1;
			}
		}
		
		// The bubble is made visible on every item tap, whatever the snippet held.
		popView.setVisibility(View.VISIBLE);
		
		return true;
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loction:

				break;
			default:
				// Both checks are needed, because a place record leaves reportId at -1 and report
				// at null.
				if (report != null && reportId != -1) {
					LocationCenter.getInstance().goToDetail(mContext, report);
				}
				break;
			}

		}
	};

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// Any tap on the map hides the bubble before the base class handles the tap.
		popView.setVisibility(View.GONE);
		return super.onTap(geoPoint, mapView);
	}
}
