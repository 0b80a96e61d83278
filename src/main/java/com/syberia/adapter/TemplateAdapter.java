package com.syberia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syberia.activity.R;
import com.syberia.model.Template;

import java.util.List;

/**
 * Adapter listing templates, with a colour marker showing whether each one can be changed.
 */
public class TemplateAdapter extends BaseAdapter {

	private Context mContext;
	private List<Template> reportList;


	public TemplateAdapter(Context context, List<Template> reportList) {
		mContext = context;
		this.reportList = reportList;
	}

	@Override
	public int getCount() {
		return reportList == null ? 0 : reportList.size();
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
		// A new row is inflated on every call; the recycled view passed in is ignored.
		final TemplateItem item = new TemplateItem();
		reportItem = View.inflate(mContext, R.layout.template_item, null);
		item.colour = (ImageView) reportItem
				.findViewById(R.id.template_colour);
		item.template = (TextView) reportItem.findViewById(R.id.template_item_content);
		reportItem.setTag(item);
		final TemplateItem reportItemUI = (TemplateItem) reportItem.getTag();
		final Template report = reportList.get(position);
		// Changeable value 0 uses the canDo colour; any other value uses noCan.
		if(report.getChangeable() == 0){
			reportItemUI.colour.setBackgroundResource(R.color.canDo);
		}else{
			reportItemUI.colour.setBackgroundResource(R.color.noCan);
		}
		reportItemUI.template.setText(reportList.get(position).getText());
		return reportItem;
	}
	void Log(String log) {
		Log.i("report", "itemAdapter---" + log);
	}
}
