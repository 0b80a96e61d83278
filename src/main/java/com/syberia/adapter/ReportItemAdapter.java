/*
 * Supplies ListView rows for a list of reports, plus one trailing load-more row. Each getView call
 * inflates a fresh layout, looks up its views into a ReportItem or MoreItem holder, and fills in
 * name, time, content, a picture marker and the address. The report's state picks which of three
 * sections is made visible. The address is either taken from the report or fetched through the
 * shared AsyncAddressLoader when the coordinates are positive and no address is stored. One
 * portrait, from the last report's user, is loaded in the constructor and used as the icon of
 * every row.
 */
package com.syberia.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.syberia.activity.R;
import com.syberia.async.AsyncAddressLoader;
import com.syberia.model.Report;
import com.syberia.util.LocalMemory;
import com.syberia.util.TextUtil;
import com.syberia.util.TimeUtil;

import java.util.List;

public class ReportItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<Report> reportList;

	/**
	 * Shared by all rows; stays null when the list is empty or the last user has no portrait.
	 */
	private BitmapDrawable bitmapDrawable;
	private LocalMemory localMemory = new LocalMemory();
	private AsyncAddressLoader asyncAddressLoader = AsyncAddressLoader
			.getInstance();

	public ReportItemAdapter(Context context, List<Report> reportList) {
		mContext = context;
		this.reportList = reportList;
		// 取最后一条上报的用户头像
		if (reportList.size() > 0
				&& reportList.get(reportList.size() - 1).getUser().getPortrait() != null
				&& !"".equals(reportList.get(reportList.size() - 1).getUser()
						.getPortrait())) {
			// Looked up through LocalMemory in the location/portrait folder, using the portrait
			// name passed through TextUtil.formatName.
			this.bitmapDrawable = localMemory.getDrawable(TextUtil
					.formatName(reportList.get(reportList.size() - 1).getUser()
							.getPortrait()), "location/portrait");
		}

	}

	@Override
	public int getCount() {
		// Adds one row for the load-more footer: 5 reports give a count of 6, and position 5 is
		// the footer. A null list gives 0 and so no footer.
		return reportList == null ? 0 : reportList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return reportList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public View getView(final int position, View reportItem, ViewGroup group) {

		// The last position is the footer. The loading GIF is set but hidden, so only the label
		// shows.
		if (position == getCount() - 1) {// 最后一行：加载更多
			final MoreItem moreItem = new MoreItem();
			// A new view is inflated on every call; the passed-in reportItem is never reused.
			reportItem = View.inflate(mContext, R.layout.more_report, null);
			moreItem.tv = (TextView) reportItem.findViewById(R.id.more_do);
			moreItem.gv = (GifView) reportItem
					.findViewById(R.id.load_report_progress);
			reportItem.setTag(moreItem);

			final MoreItem moreLoading = (MoreItem) reportItem.getTag();
			moreLoading.tv.setVisibility(View.VISIBLE);
			moreLoading.gv.setGifImage(R.drawable.ani_loading);
			moreLoading.gv.setVisibility(View.GONE);

		} else {
			// State 1 makes item_1 visible, state 2 makes item_2 visible, and any other state
			// makes item_0 visible.
			if (reportList.get(position).getState() == 1) {
				final ReportItem item = new ReportItem();
				reportItem = View.inflate(mContext, R.layout.report_item, null);
				item.icon = (ImageView) reportItem
						.findViewById(R.id.report_item_icon);
				item.name = (TextView) reportItem
						.findViewById(R.id.report_item_name);
				item.createTime = (TextView) reportItem
						.findViewById(R.id.report_item_createTime);
				item.content = (TextView) reportItem
						.findViewById(R.id.report_item_content);
				item.content_pic = (ImageView) reportItem
						.findViewById(R.id.report_item_content_pic);
				item.address = (TextView) reportItem
						.findViewById(R.id.report_item_address);
				item.item_1 = (RelativeLayout) reportItem
						.findViewById(R.id.item_1);
                item.gifview=(ImageView) reportItem.findViewById(R.id.gifview);
				reportItem.setTag(item);
				final ReportItem reportItemUI = (ReportItem) reportItem.getTag();
				final Report report = reportList.get(position);
				// In this branch the picture marker depends only on the picture count.
				if (report.getPicNum() > 0) {
					reportItemUI.content_pic.setVisibility(View.VISIBLE);
				}
				if (bitmapDrawable != null) {
					reportItemUI.icon.setImageDrawable(bitmapDrawable);
				}
				reportItemUI.name.setText(report.getUser().getName());
				reportItemUI.createTime.setText(new TimeUtil(mContext)
						.getTimeStr(report.getSendAt()));
				reportItemUI.content.setText(TextUtil.formatContent(report
						.getText(), mContext));
					reportItemUI.item_1.setVisibility(View.VISIBLE);
					// Gps is stored as "lat,lng"; for "31.2,121.5" the split gives lat 31.2 and
					// lng 121.5. It needs at least two comma-separated numbers.
					String gpsInfo = report.getGps();
					String[] tmp = gpsInfo.split(",");
					double lat = Double.parseDouble(tmp[0]);
					double lng = Double.parseDouble(tmp[1]);
					// Positive lat and lng with a null or empty stored address start an async
					// lookup that fills the TextView. The literal text "null" shows a single
					// space, and any other stored address is shown as it is. A zero or negative
					// coordinate with no address leaves the view blank.
					if (reportItemUI.address.getText().length() <= 0) {
						if (lat > 0 // 且大于0
								&& lng > 0
								&& (report.getAddress() == null || ""
										.equals(report.getAddress()))) {
							asyncAddressLoader.loadAddress(report,
									reportItemUI.address, mContext);
						} else if ("null".equals(report.getAddress())) {
							reportItemUI.address.setText(" ");
						} else if (report.getAddress() != null) {
							reportItemUI.address.setText(report.getAddress());
						}
					}

			}

			else if (reportList.get(position).getState() == 2) {
				// Looks up the same fields as state 1, plus the item_2 section, its image and
				// item_0, but only item_2 is made visible.
				final ReportItem item = new ReportItem();
				reportItem = View.inflate(mContext, R.layout.report_item, null);
				item.icon = (ImageView) reportItem
						.findViewById(R.id.report_item_icon);
				item.name = (TextView) reportItem
						.findViewById(R.id.report_item_name);
				item.createTime = (TextView) reportItem
						.findViewById(R.id.report_item_createTime);
				item.content = (TextView) reportItem
						.findViewById(R.id.report_item_content);
				item.content_pic = (ImageView) reportItem
						.findViewById(R.id.report_item_content_pic);
				item.address = (TextView) reportItem
						.findViewById(R.id.report_item_address);
				item.item_2 = (LinearLayout) reportItem.findViewById(R.id.item_2);
				item.report_item_2 = (ImageView) reportItem.findViewById(R.id.report_item_2);
				item.item_1 = (RelativeLayout) reportItem.findViewById(R.id.item_1);
				item.gifview=(ImageView) reportItem.findViewById(R.id.gifview);
				item.item_0 = (LinearLayout) reportItem.findViewById(R.id.item_0);
				reportItem.setTag(item);
				final ReportItem reportItemUI = (ReportItem) reportItem.getTag();
				final Report report = reportList.get(position);
				// Here the marker also needs the first picture entry to differ from the literal
				// "null", so getPics() must hold at least one entry.
				if (!"null".equals(report.getPics()[0]) && report.getPicNum() > 0) {
					reportItemUI.content_pic.setVisibility(View.VISIBLE);
				}
				if (bitmapDrawable != null) {
					reportItemUI.icon.setImageDrawable(bitmapDrawable);
				}
				reportItemUI.name.setText(report.getUser().getName());
				reportItemUI.createTime.setText(new TimeUtil(mContext).getTimeStr(report.getSendAt()));
				reportItemUI.content.setText(TextUtil.formatContent(report.getText(), mContext));
				reportItemUI.item_2.setVisibility(View.VISIBLE);
					String gpsInfo = report.getGps();
					String[] tmp = gpsInfo.split(",");
					double lat = Double.parseDouble(tmp[0]);
					double lng = Double.parseDouble(tmp[1]);
					// The same address rules as in the state 1 branch.
					if (reportItemUI.address.getText().length() <= 0) {
						if (lat > 0 // 且大于0
								&& lng > 0
								&& (report.getAddress() == null || ""
										.equals(report.getAddress()))) {
							asyncAddressLoader.loadAddress(report, reportItemUI.address, mContext);
						} else if ("null".equals(report.getAddress())) {
							reportItemUI.address.setText(" ");
						} else if (report.getAddress() != null) {
							reportItemUI.address.setText(report.getAddress());
						}
					}


			} else {
				// For any other state only item_0 is looked up among the sections, and it is made
				// visible.
				final ReportItem item = new ReportItem();
				reportItem = View.inflate(mContext, R.layout.report_item, null);
				item.icon = (ImageView) reportItem.findViewById(R.id.report_item_icon);
				item.name = (TextView) reportItem.findViewById(R.id.report_item_name);
				item.createTime = (TextView) reportItem.findViewById(R.id.report_item_createTime);
				item.content = (TextView) reportItem.findViewById(R.id.report_item_content);
				item.content_pic = (ImageView) reportItem.findViewById(R.id.report_item_content_pic);
				item.address = (TextView) reportItem.findViewById(R.id.report_item_address);
				item.item_0 = (LinearLayout) reportItem.findViewById(R.id.item_0);
				reportItem.setTag(item);

				final ReportItem reportItemUI = (ReportItem) reportItem.getTag();
				final Report report = reportList.get(position);
				if (!"null".equals(report.getPics()[0]) && report.getPicNum() > 0) {
					reportItemUI.content_pic.setVisibility(View.VISIBLE);
				}
				if (bitmapDrawable != null) {
					reportItemUI.icon.setImageDrawable(bitmapDrawable);
				}
				reportItemUI.name.setText(report.getUser().getName());
				reportItemUI.createTime.setText(new TimeUtil(mContext).getTimeStr(report.getSendAt()));
				reportItemUI.content.setText(TextUtil.formatContent(report.getText(), mContext));
				reportItemUI.item_0.setVisibility(View.VISIBLE);
					String gpsInfo = report.getGps();
					String[] tmp = gpsInfo.split(",");
					double lat = Double.parseDouble(tmp[0]);
					double lng = Double.parseDouble(tmp[1]);
					// The same address rules as in the branches above.
					if (reportItemUI.address.getText().length() <= 0) {
						if (lat > 0 && lng > 0&& (report.getAddress() == null || ""
										.equals(report.getAddress()))) {
							asyncAddressLoader.loadAddress(report, reportItemUI.address, mContext);
						} else if ("null".equals(report.getAddress())) {
							reportItemUI.address.setText(" ");
						} else if (report.getAddress() != null) {
							reportItemUI.address.setText(report.getAddress());
						}
					}

			}
		}
		return reportItem;
	}

	/**
	 * Logs under the tag "report", prefixed with "itemAdapter---".
	 */
	void Log(String log) {
		Log.i("report", "itemAdapter---" + log);
	}
}
