/*
 * Screen that lists report templates from the local database and returns the chosen one to its
 * caller. On create it loads the stored templates and the user with id 1. The refresh button runs
 * a load through AsyncDataLoader that sends the user's key and the app version to the server. When
 * the server answers with status 0 or 9, it replaces the stored templates and the send interval, then
 * rebuilds the list. A tapped row is returned with RESULT_OK and the extras btn, text and
 * changeable, so this screen is meant to be started for a result.
 */
package com.syberia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.ant.liao.GifView;
import com.syberia.adapter.TemplateAdapter;
import com.syberia.async.AsyncDataLoader;
import com.syberia.data.DBHandler;
import com.syberia.http.LocationClient;
import com.syberia.listener.OnAsyncLoadListener;
import com.syberia.model.SystemInfo;
import com.syberia.model.TemInfo;
import com.syberia.model.Template;
import com.syberia.model.User;
import com.syberia.util.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportTemplate extends Activity{
	
	private ImageView back;
	private Button refresh;
	private ListView listview;
	private GifView titleProgress;

	private DBHandler dbHandler;
	private List<Template> listItem;
	/**
	 * The launching intent, reused as the result intent, so the caller gets its own extras back
	 * along with the chosen template.
	 */
	private Intent intent;

	private SystemInfo sysInfo = null;
	private User user;
	private String versionName;

	private TemplateAdapter listItemAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.context = this;
		setContentView(R.layout.report_template);
		MyApplication.getInstance().addActivity(this);
		dbHandler =new DBHandler(this);
		// The stored user with id 1 supplies the key for the refresh request and must exist before
		// refresh is used.
		user=dbHandler.getUserById(1L);
		getView();
		setView();
		setListener();
		
		intent = getIntent();
		listItem = dbHandler.getTemplates();
		// The progress animation is shown only while a refresh runs.
		titleProgress.setVisibility(View.GONE);
		listItemAdapter= new TemplateAdapter(this, listItem); 
		listview.setAdapter(listItemAdapter);
		
	}
	
	private void getView(){
		back = (ImageView)findViewById(R.id.reportTemplate_title_back);
		refresh = (Button)findViewById(R.id.reportTemplate_title_refresh);
		titleProgress = (GifView) findViewById(R.id.reportTemplate_title_progress);
		listview = (ListView)findViewById(R.id.report_templateList);
	}
	private void setView(){
		titleProgress.setGifImage(R.drawable.title_sync_ani);
	}
	private void setListener(){
		back.setOnClickListener(clickListener);
		refresh.setOnClickListener(clickListener);
		listview.setOnItemClickListener(itemClickListener);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reportTemplate_title_back:
				back();
				break;
			case R.id.reportTemplate_title_refresh:
				refresh();
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// btn carries the template's tid. position indexes listItem, which must match the list
			// the adapter shows.
			long btn = listItem.get(position).getTid();
			String text = listItem.get(position).getText();
			int changeable = listItem.get(position).getChangeable();
			Bundle b = new Bundle();
			b.putLong("btn", btn);
			b.putString("text", text);
			b.putInt("changeable",changeable );
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	private void back(){
		finish();
	}
	
	private void refresh(){
		new AsyncDataLoader(asyncLocalLoadListener).execute();
	}
	
	private OnAsyncLoadListener asyncLocalLoadListener = new OnAsyncLoadListener() {
		@Override
		public Object onStartListener() {
			// Runs the server request and reloads the list. The list and the view change together
			// in onFinishListener, so a tap meanwhile still reads the list it sees.
			requestTemplates();
			return dbHandler.getTemplates();
		}
		
		@Override
		public void onPrepareListener() {
			refresh.setVisibility(View.GONE);
			titleProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onFinishListener(Object data) {
			// A new adapter is built because listItem now refers to a newly loaded list.
			listItem = (List<Template>) data;
			listItemAdapter= new TemplateAdapter(ReportTemplate.this, listItem); 
			listview.setAdapter(listItemAdapter);
			titleProgress.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
		}
	};
	
	private void requestTemplates() {
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, versionName keeps its earlier value, which is null on
			// the first refresh.
			versionName = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		List<NameValuePair> datas = new ArrayList<NameValuePair>();
		datas.add(new BasicNameValuePair("key", user.getUkey()));
		datas.add(new BasicNameValuePair("version", versionName));

		TemInfo temInfo = LocationClient.getInstance().getTemplateInfo(datas);

		// Only status 0 or 9 replaces stored data. A null or failed response leaves the old
		// templates in place.
		if (temInfo != null && (temInfo.getStatus() == 0 || temInfo.getStatus() == 9)) {
			saveTempInfo(temInfo);
		}


	}

	private void saveTempInfo(TemInfo temInfo) {
		
		// The table is cleared before saving, so the server's list replaces the stored templates
		// instead of adding to them.
		dbHandler.clearTable(LocationCenter.TEMPLATE_TABLE);

		dbHandler.saveAll(temInfo.getTemplates());
		// The interval from the same response is written into the stored system settings, which
		// must already exist.
		sysInfo = dbHandler.getSysSetting();
		sysInfo.setInterval(temInfo.getInterval());
		dbHandler.update(sysInfo);
	}
}
