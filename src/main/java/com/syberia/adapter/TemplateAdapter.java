/*
 * Supplies one ListView row per template, each showing the template's text and a colour marker.
 * getView inflates template_item on every call, keeps the views in a TemplateItem tag and picks
 * the marker colour from the template's changeable flag.
 */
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

public class TemplateAdapter extends BaseAdapter {

	private Context mContext;
	private List<Template> templateList;


	public TemplateAdapter(Context context, List<Template> templateList) {
		mContext = context;
		this.templateList = templateList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; unlike ReportItemAdapter, there is no extra footer row.
		return templateList == null ? 0 : templateList.size();
	}

	@Override
	public Object getItem(int position) {
		return templateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public View getView(final int position, View reportItem, ViewGroup group) {
		final TemplateItem item = new TemplateItem();
		reportItem = View.inflate(mContext, R.layout.template_item, null);
		item.colour = (ImageView) reportItem
				.findViewById(R.id.template_colour);
		item.template = (TextView) reportItem.findViewById(R.id.template_item_content);
		reportItem.setTag(item);
		final TemplateItem reportItemUI = (TemplateItem) reportItem.getTag();
		final Template template = templateList.get(position);
		// A changeable value of 0 gets the canDo colour; any other value gets noCan.
		if(template.getChangeable() == 0){
			reportItemUI.colour.setBackgroundResource(R.color.canDo);
		}else{
			reportItemUI.colour.setBackgroundResource(R.color.noCan);
		}
		reportItemUI.template.setText(templateList.get(position).getText());
		return reportItem;
	}
	/**
	 * Uses the same tag and prefix as ReportItemAdapter's Log helper.
	 */
	void Log(String log) {
		Log.i("report", "itemAdapter---" + log);
	}
}
