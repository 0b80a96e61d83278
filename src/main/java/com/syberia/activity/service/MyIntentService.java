/*
 * Uploads one report per intent on the IntentService worker thread and records the outcome in the
 * local database. onStartCommand creates dbHandler and a main-thread Handler before the superclass
 * queues the intent, so both exist when onHandleIntent runs. A report is saved first, then sent
 * either as form fields or, if it has pictures, as fields plus bitmaps. Its state then becomes 0
 * on success or 2 on failure, and a broadcast tells listeners to refresh.
 */
package com.syberia.activity.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.syberia.activity.R;
import com.syberia.data.DBHandler;
import com.syberia.http.LocationClient;
import com.syberia.model.Report;
import com.syberia.model.Send;
import com.syberia.util.LocalMemory;
import com.syberia.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyIntentService extends IntentService {
	
	private LocalMemory localMemory = new LocalMemory();
	private DBHandler dbHandler;// 数据存取对象
	private Handler handler;
	private int convertQuality=75;
	private Report report;//当前发送地位信息
	/**
	 * Formats year down to milliseconds with no separators; it is used only from the single worker
	 * thread.
	 */
	private SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmssSSS");//时间格式化

	/**
	 * 默认的构造函数 */
	public MyIntentService() {
		super("");
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) { 
		dbHandler = new DBHandler(this);// 初始化数据存取辅助对象
		handler = new Handler();
		return super.onStartCommand(intent, flags, startId);
	}

	/** 重写父类onHandleIntent方法
	 * 异步接收任务*/
	@Override
	protected void onHandleIntent(Intent intent) {
		report = new Report();
		// The extra must hold a Report, and the state updates below act on this same object.
		this.report=(Report)intent.getSerializableExtra("report");
        // State 2 is the failure state written below, so a report that already has it is re-sent
        // and updated without being saved a second time.
        if(report.getState()!=2){
        	dbHandler.save(report);
        }
		if(updateReport(report)){
			dbHandler.updateReportState(0,this.report);//更新为发送成功
		}else{
			dbHandler.updateReportState(2,this.report);	
		}
		//发送广播进行表刷新
		Intent intentBroadcast = new Intent();	
		intentBroadcast.setAction("com.as.receiver");
		intentBroadcast.putExtra("cute", "true");
		sendBroadcast(intentBroadcast);
	}
	
	/**
	* 上传数据 */
	private boolean updateReport(Report report) {
		List<NameValuePair> datas = new ArrayList<NameValuePair>();// 上传的数据集合
		List<Bitmap> images=new ArrayList<Bitmap>();		
		boolean isSuccess = false;
		// gps must be latitude and longitude joined by a comma: "31.23,121.47" gives maplat 31.23
		// and maplng 121.47. Without a comma, index 1 throws before anything is sent.
		String maplat = report.getGps().split(",")[0];
		String maplng = report.getGps().split(",")[1];
		
		//上传数据集合
		datas.add(new BasicNameValuePair("key", report.getUser().getUkey()));
		datas.add(new BasicNameValuePair("btn", String.valueOf(report.getBtn())));
		datas.add(new BasicNameValuePair("msg", report.getText()));
		datas.add(new BasicNameValuePair("maplat", maplat));
		datas.add(new BasicNameValuePair("maplng", maplng));
		datas.add(new BasicNameValuePair("direction", String.valueOf(report.getUser().getDirection())));
		datas.add(new BasicNameValuePair("speed", String.valueOf(report.getUser().getSpeed())));
		//坐标系
		datas.add(new BasicNameValuePair("lat", String.valueOf(report.getUser().getLat())));
		datas.add(new BasicNameValuePair("lng", String.valueOf(report.getUser().getLng())));
		
		datas.add(new BasicNameValuePair("acc", String.valueOf(report.getUser().getAcc())));
		datas.add(new BasicNameValuePair("sendtime", formatter.format(report.getSendAt())));
		datas.add(new BasicNameValuePair("others1",""));	
		datas.add(new BasicNameValuePair("others2",""));	
		datas.add(new BasicNameValuePair("others3",""));	
		datas.add(new BasicNameValuePair("others4",""));	
		datas.add(new BasicNameValuePair("others5",""));	
		datas.add(new BasicNameValuePair("others6",""));	
		datas.add(new BasicNameValuePair("others7",""));	
		datas.add(new BasicNameValuePair("others8",""));	
		datas.add(new BasicNameValuePair("others9",""));	
		datas.add(new BasicNameValuePair("others10",""));
		

		Map<String, String> params = new HashMap<String, String>();
		Send send;
		
		// With no pictures it sends plain pairs; otherwise the same fields go into a map beside
		// the bitmaps, so a new field must be added in both branches.
		if(report.getPicNum()==0){
			send = LocationClient
					.getInstance().sendReport(datas);		
		}else{

			// 带图片发送信息
			params.put("key", report.getUser().getUkey());
			params.put("btn", String.valueOf(report.getBtn()));
			params.put("msg", report.getText());
			params.put("maplat", maplat);
			params.put("maplng", maplng);
			//坐标系
			params.put("lat", String.valueOf(report.getUser().getLat()));
			params.put("lng", String.valueOf(report.getUser().getLng()));
			
			params.put("direction", String.valueOf(report.getUser().getDirection()));
			params.put("speed", String.valueOf(report.getUser().getSpeed()));
			params.put("acc", String.valueOf(report.getUser().getAcc()));
			params.put("sendtime",formatter.format(report.getSendAt()));
			params.put("others1","");	
			params.put("others2","");	
			params.put("others3","");	
			params.put("others4","");	
			params.put("others5","");	
			params.put("others6","");	
			params.put("others7","");	
			params.put("others8","");	
			params.put("others9","");	
			params.put("others10","");	
			// getPics must have at least three slots, and null slots are skipped, so images can
			// hold fewer than picNum. Each file is found by its formatted name under location/pre.
			if(report.getPics()[0]!=null){
				images.add( localMemory.getDrawable(TextUtil.formatName(report.getPics()[0]),"location/pre").getBitmap());
			}
			if(report.getPics()[1]!=null){
				images.add( localMemory.getDrawable(TextUtil.formatName(report.getPics()[1]),"location/pre").getBitmap());	
			}
			if(report.getPics()[2]!=null){
				images.add( localMemory.getDrawable(TextUtil.formatName(report.getPics()[2]),"location/pre").getBitmap());	
			}
			send = LocationClient
					.getInstance().sendReportWithPic(params, images,convertQuality);		
		}
			
		 // 判断发送结果
		if (send != null) {
			if (send.getStatus() == 0) {
				isSuccess = true;
			} else {
				String error = String.valueOf(send.getCause());
				isSuccess = false;
				showMessage(error);
			}
		} else {
			isSuccess = false;
			showMessage(getText(R.string.connent_fail).toString());
		}
		return isSuccess;

	}
	
	private void showMessage(final String msg) {
		// onHandleIntent runs off the main thread, so the toast goes through the Handler created
		// on the main thread in onStartCommand.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(MyIntentService.this, msg, Toast.LENGTH_LONG)
						.show();
			};
		});
	}
}
