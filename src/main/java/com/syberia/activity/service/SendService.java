/*
 * Periodically stores the user's last known position as a queued row and uploads every queued row,
 * all on a Timer thread. onCreate loads the settings, and onStart schedules a single task at the
 * configured interval; isStop keeps repeated starts from scheduling it again. Each tick works out
 * today's window from startTime and endTime, saves a row through saveSendData when inside it, then
 * calls onsend to push the queue. onsend leaves statusBar set, and the tick turns that into a
 * stored broadcast text before sending com.as.nonetwork.
 */
package com.syberia.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.syberia.activity.R;
import com.syberia.data.DBHandler;
import com.syberia.http.LocationClient;
import com.syberia.model.Nosend;
import com.syberia.model.Record;
import com.syberia.model.Send;
import com.syberia.model.SystemInfo;
import com.syberia.model.User;
import com.syberia.util.AppVerConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendService extends Service {
	/**
	 * Defaults in HHmm form, used when the settings give no times; they make the window run from
	 * 00:00:01 to 23:59:01.
	 */
	private final String START_TIME="0000";
	private final String END_TIME="2359";
	
	public static final String ACTION="com.syberia.service.SendService";
	private DBHandler dbHandler;// 数据存取对象
	private Timer timer;
	private SystemInfo sysInfo;
	private long interval;
	private String startTime,endTime;
	private TimerTask task;
	private Handler handler;
	/**
	 * True while nothing is scheduled; onStart schedules only then and clears it.
	 */
	private boolean isStop=true;
	private boolean isNotSending=true;
	private boolean isNotBroadcastingSending=true;
	private String key, msg;
	/**
	 * Kept between ticks, so times that fail to parse reuse the last window. Before any valid
	 * parse all three are 0 and no row is saved.
	 */
	private long lngCurrentTime, lngStartTime, lngEndTime;
	private double lat=0, lng=0, mapLat=0, mapLng=0;
	private float direction = 0, speed = 0, acc;
	private User user;
	private String statusBar="hasNetwork";
	private SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmssSSS");

	public void onCreate() {
		System.out.println("onCreate");
		super.onCreate();
		handler = new Handler();
		timer = new Timer();//定时器
		dbHandler = new DBHandler(this);// 初始化数据存取辅助对象
		// onStart reads this object and does not query the settings again.
		sysInfo=dbHandler.getSysSetting();//获取系统设置
	}

	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);
		// Converts minutes to milliseconds: 5 gives 5 × 1000 × 60 = 300000 ms. A value of 0
		// schedules nothing.
		interval = this.sysInfo.getInterval() * 1000L * 60L;//发送频率
		this.startTime=this.sysInfo.getStartTime();//开始时间
		this.endTime=this.sysInfo.getEndTime();//结束时间
	     
		if (interval != 0 && isStop) { 
			if (task == null) { 
				task = new TimerTask() {
					@Override
					public void run() {
						// Writes the fields themselves, so the whole-day fallback stays for later
						// ticks.
						if (startTime == null || endTime == null || "".equals(startTime)|| "".equals(endTime)) {
							startTime = START_TIME;
							endTime = END_TIME;
						} 
						Date startDate = new Date();
						Date endDate = new Date();
						int starthours;
						int endhours;
						int startminutes;
						int endminutes;
						// Needs at least four characters that parse as an int: "0830" becomes 8
						// hours and 30 minutes, which is today at 08:30:01. An hour or minute out
						// of range keeps the current clock's value.
						if (startTime.length() >= 4 && endTime.length() >= 4&& isInteger(startTime) && isInteger(endTime)) {
							starthours = Integer.parseInt(startTime.substring(0, 2));
							startminutes = Integer.parseInt(startTime.substring(2, 4));

							if (starthours >= 0 && starthours < 24) {
								startDate.setHours(starthours);
							}
							if (startminutes >= 0 && startminutes < 60) {
								startDate.setMinutes(startminutes);
							}
							startDate.setSeconds(1);

							endhours = Integer.parseInt(endTime.substring(0, 2));
							endminutes = Integer.parseInt(endTime.substring(2, 4));
							if (endhours >= 0 && endhours < 24) {
								endDate.setHours(endhours);
							}
							if (endminutes >= 0 && endminutes < 60) {
								endDate.setMinutes(endminutes);
							}
							endDate.setSeconds(1);

							lngCurrentTime = new Date().getTime();
							lngStartTime = startDate.getTime();
							lngEndTime = endDate.getTime();
						}					
						// Only saving depends on the window; the upload runs on every tick, so
						// queued rows are retried even outside it.
						if (issaveSendData(lngCurrentTime, lngStartTime,lngEndTime)) {
							saveSendData();
						}
						onsend();
						isNotSending=true;
						isNotBroadcastingSending=true;
						// statusBar is not touched when the queue was empty, so this text reflects
						// the last upload attempt.
						if(statusBar.equals("hasNetwork")){
							dbHandler.updateBroadcast("");
						}else{
							dbHandler.updateBroadcast(getText(R.string.net_fail).toString());
						}
						Intent intent = new Intent();
						intent.setAction("com.as.nonetwork");
						sendBroadcast(intent);
					}
				};
			}
			// 参数：
			// 1,task:要执行的任务
			// 2,0:表示立即开始执行，
			// 3,period:表示每隔period毫秒执行一次。
			timer.schedule(task, 0, interval); 
			isStop=false;
		}
	}

	/**
	 * @param lngCurrentTime
	 * @param lngStartTime
	 * @param lngEndTime
	 * @return 判断是否需要存储数据到本地
	 */
	protected boolean issaveSendData(long lngCurrentTime, long lngStartTime,
			long lngEndTime) {
		// Accepts only times strictly between the bounds: with 08:30:01 to 17:00:01, noon passes.
		// Inside the window, journey record 1 decides: status "start" or no status saves, and any
		// other status does not.
		Boolean issaveSendData = true;
		// 判断当前发送时间是否合法
		if (lngCurrentTime > lngStartTime && lngCurrentTime < lngEndTime) {
			// 读取当前路程表的状态
			Record record = dbHandler.getRecord(1L);

			if (record.getRecordstatus() != null
					&& "start".equals(record.getRecordstatus())) {
				issaveSendData = true;
			} else if (record.getRecordstatus() == null) {
				issaveSendData = true;
			} else {
				issaveSendData = false;
			}
		} else {
			issaveSendData = false;
		}

		return issaveSendData;
	}

	/**
	 * Only checks that parseInt succeeds: "0830" passes, while "" and "8:30" fail.
	 */
	public boolean isInteger(String arg0) {
		boolean isInteger = false;
		try {
			Integer.parseInt(arg0);
			isInteger = true;
		} catch (NumberFormatException e) {
		}

		return isInteger;
	}
	
	private void showMessage(final String msg) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(SendService.this, msg, Toast.LENGTH_SHORT)
						.show();
			};
		});
	}
	
	public void onDestroy() {
		super.onDestroy();
		isStop=true;
		// Clearing task lets a later onStart build a new one. The cancelled Timer takes no new
		// tasks, so any further scheduling depends on onCreate making a new one.
		task=null;
		timer.cancel();
		System.out.println("onDestory");
	}

	public void saveSendData() {
		// 获取当前登录用户的信息
		user=dbHandler.getUserById(1L);
		
		lat=user.getLat();
		lng=user.getLng();
		mapLat=user.getMapLat();
		mapLng=user.getMapLng();
		
			
		direction=user.getDirection();
		speed=user.getSpeed();
		acc=user.getAcc();
		key=user.getUkey();
		msg=user.getContent();

		// 如果是百度地图，
		if ((AppVerConstants.VERSION.equals("BaiDu")&& mapLat > 0.01 && mapLng > 0.01) ||
			(AppVerConstants.VERSION.equals("Google")&& lat != 0 && lng != 0)) {
			// Reached only when the coordinates for the active map flavour are set: BaiDu needs
			// mapLat and mapLng above 0.01, and Google needs non-zero lat and lng. Any other
			// VERSION stores nothing.
			Nosend noSendDataSave = new Nosend();
			noSendDataSave.setKey(key);
			noSendDataSave.setLat(lat);
			noSendDataSave.setLng(lng);
			noSendDataSave.setMapLat(mapLat);
			noSendDataSave.setMapLng(mapLng);
			noSendDataSave.setDirection(direction);
			noSendDataSave.setSpeed(speed);
			noSendDataSave.setMsg(msg);
			noSendDataSave.setAcc(acc);
			noSendDataSave.setId("");
			noSendDataSave.setJourneyid(1L);// 当前路程的编号
			Calendar calendar=Calendar.getInstance();
			noSendDataSave.setSendAt(new Date(calendar.getTimeInMillis()));
			dbHandler.save(noSendDataSave);
			if(AppVerConstants.IS_SAVE_LOCUS){
			    dbHandler.saveLocus(noSendDataSave);
			}
		}
	}
	
	public void onsend(){
		List<Nosend> nosends = new ArrayList<Nosend>();
		int num = 0;
		// Set false on entry; the tick sets it back to true after this returns.
		if (isNotSending) {
			isNotSending=false;
			// 读取SQLITE中未发送的数据
			try {
				// If reading the queue throws, num stays 0 and nothing is sent.
				nosends = dbHandler.selnoSend();
				num = nosends.size();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (num > 0) {
				List<NameValuePair> datas = new ArrayList<NameValuePair>();// 上传的数据集合
				
				
				for (int i = 0; i < num; i++) {
					datas.clear();
					Nosend noSendData = nosends.get(i);
					datas.add(new BasicNameValuePair("key", noSendData.getKey()));
					datas.add(new BasicNameValuePair("btn", noSendData.getId()));
					datas.add(new BasicNameValuePair("msg", noSendData.getMsg()));
					datas.add(new BasicNameValuePair("lat", String.valueOf(noSendData.getLat())));
					datas.add(new BasicNameValuePair("lng", String.valueOf(noSendData.getLng())));
					datas.add(new BasicNameValuePair("maplat", String.valueOf(noSendData.getMapLat())));
					datas.add(new BasicNameValuePair("maplng", String.valueOf(noSendData.getMapLng())));
					datas.add(new BasicNameValuePair("direction", String.valueOf(noSendData.getDirection())));
					datas.add(new BasicNameValuePair("speed", String.valueOf(noSendData.getSpeed())));
					datas.add(new BasicNameValuePair("acc", String.valueOf(noSendData.getAcc())));
					// Sends the total and the 1-based position: three queued rows send 3,1 then
					// 3,2 then 3,3.
					datas.add(new BasicNameValuePair("num", num + "," + (i + 1)));
					datas.add(new BasicNameValuePair("sendtime", formatter.format(noSendData.getSendAt())));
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
					Send sendResult;		
					
					// 发送数据
					try {
						// An exception, a null reply or a non-zero status each set noNetwork and
						// stop the loop, so this row and later ones stay queued for the next tick.
						sendResult = LocationClient
								.getInstance().sendReport(datas);
					} catch (Exception e) {
						statusBar="noNetwork";
						break;
					}
					// 判断服务器是上传是否成功
					if (sendResult != null) {
						if (sendResult.getStatus() == 0) {
							// 成功后从SQLITE中删除本地上传的数据
							dbHandler.delete(noSendData);
							statusBar="hasNetwork";
							// Only on the first success of a tick, and only if more than one row
							// was queued, the sending text is stored and com.as.nonetwork is
							// broadcast.
							if(isNotBroadcastingSending){
								isNotBroadcastingSending=false;
								if(num>1){
									dbHandler.updateBroadcast(getText(R.string.sending).toString());
									Intent intent = new Intent();
									intent.setAction("com.as.nonetwork");
									sendBroadcast(intent);
								}
							}
							
						} else {
							statusBar="noNetwork";
							break;
						}
					} else {
						statusBar="noNetwork";
						break;
					}
				}
			}
		}
	}
}
