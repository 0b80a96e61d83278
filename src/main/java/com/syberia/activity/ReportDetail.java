/*
 * Screen that shows one report, passed as a serialized Report in the launching intent's extras
 * under REPORT. onCreate finds the views, wires the click listener and then fills the views from
 * the report. The report must be present, because setViews reads it without a check. The triangle
 * button opens the map screen with the same report. Images and the address are filled in through
 * the shared async loaders.
 */
package com.syberia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syberia.async.AsyncAddressLoader;
import com.syberia.async.AsyncImageLoader;
import com.syberia.model.Report;
import com.syberia.util.TextUtil;
import com.syberia.util.TimeUtil;

public class ReportDetail extends MenuActivity{
	
	private Button titleBack;
	private ImageView icon;
	private TextView name;
	private TextView content;
	private ImageView pic1;
	private ImageView pic2;
	private ImageView pic3;
	private TextView time;
	private ImageView triangle;
	private TextView address;
	
	private AsyncAddressLoader asyncAddressLoader = AsyncAddressLoader.getInstance();
	
	private Report mReport;
	/**
	 * Extras key used both to read the report here and to pass it on to the map screen.
	 */
	public static final String REPORT = "report";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_detail);
		MyApplication.getInstance().addActivity(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mReport = (Report)bundle.getSerializable(REPORT);
		}
		
		// The order matters: views must be found before listeners and content are applied to them.
		getViews();
		setListeners();
		setViews();
	}
	
	private void getViews(){
		titleBack = (Button)findViewById(R.id.reportDetail_title_back);
		icon = (ImageView)findViewById(R.id.detail_icon);
		name = (TextView)findViewById(R.id.detail_name);
		content = (TextView)findViewById(R.id.detail_content);
		pic1 = (ImageView)findViewById(R.id.detail_pic1);
		pic2 = (ImageView)findViewById(R.id.detail_pic2);
		pic3 = (ImageView)findViewById(R.id.detail_pic3);
		time = (TextView)findViewById(R.id.detail_time);
		triangle = (ImageView)findViewById(R.id.triangle);
		address = (TextView)findViewById(R.id.detail_address);
	}
	private void setListeners(){
		titleBack.setOnClickListener(clickListener );
		pic1.setOnClickListener(clickListener);
		pic2.setOnClickListener(clickListener);
		pic3.setOnClickListener(clickListener);
		triangle.setOnClickListener(clickListener);
	}
	private void setViews(){
		titleBack.setVisibility(View.VISIBLE);
		// The portrait and picture loads are handed to the shared loader, which fills the image
		// views later.
		AsyncImageLoader.getInstance().loadPortrait(mReport.getUser().getPortrait(),icon );
		name.setText(mReport.getUser().getName());
		content.setText(TextUtil.formatContent(mReport.getText(),this));
		time.setText(new TimeUtil(this).getTimeStr(mReport.getSendAt()));
		// The report must have at least three picture entries, because indexes 0 to 2 are read
		// without a length check.
		AsyncImageLoader.getInstance().loadPre(mReport.getPics()[0], pic1);
		AsyncImageLoader.getInstance().loadPre(mReport.getPics()[1], pic2);
		AsyncImageLoader.getInstance().loadPre(mReport.getPics()[2], pic3);
		// Gps is expected as lat,lng, for example 39.9,116.4, and both parts must parse as
		// doubles.
		String[] tmp = mReport.getGps().split(",");
		double lat = Double.parseDouble(tmp[0]);
		double lng = Double.parseDouble(tmp[1]);
		// The address is looked up from the coordinates only when both are positive and no address
		// is stored. A stored literal "null" shows a blank, and any other stored text is shown as
		// it is. For example, 0,0 with a null address leaves the field untouched.
		if(lat>0&&lng>0&&(mReport.getAddress()==null||"".equals(mReport.getAddress()))){
			asyncAddressLoader.loadAddress(lat, lng,address, getBaseContext());
		} else if("null".equals(mReport.getAddress()))
			address.setText(" ");
		else if(mReport.getAddress()!=null)
			address.setText(mReport.getAddress());
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.reportDetail_title_back:
				back();
				break;
			case R.id.triangle:
				showMap();
				break;
			case R.id.detail_pic1:
				showPic();
				break;
			case R.id.detail_pic2:
				showPic();
				break;
			case R.id.detail_pic3:
				showPic();
				break;
			}
		}
	};
	
	private void back(){
		finish();
	}
	
	private void showPic(){
		
	}
	
	
	
	/**
	 * Passes the same report on, so the map screen can place it.
	 */
	private void showMap(){
		Bundle bundle =  new Bundle();  
		bundle.putSerializable(REPORT, mReport); 
		Intent intent = new Intent(this, Map.class);
		intent.putExtras(bundle); 
		startActivity(intent);
		
	}
	
	void Log(String str)
	{
		android.util.Log.i("weibo", "WeiboDetail--" + str);
	}
    @Override  
    protected void onStop() {	
    	
    	// Stores this activity in AppManager.context as it stops.
    	com.syberia.util.AppManager.context=this;
    	super.onStop();
    }
	
	
	
}
