/*
 * Login screen that checks a phone number and company id, then asks the server to register the
 * device. The request runs on a worker thread, and its reply is handled on the UI thread. On
 * success, saveAccount stores the account and Load opens; any failure shows a toast. Extras can
 * prefill both fields, and the back key asks for confirmation before the app exits.
 */
package com.syberia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syberia.data.DBHandler;
import com.syberia.http.LocationClient;
import com.syberia.model.Registery;
import com.syberia.model.User;
import com.syberia.util.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login extends Activity {
	public static final String ACCOUNT = "account";
	public static final String USER_PHONE = "userPhone";
	public static final String USER_COMPANY = "companyId";
	public static final String USER_KEY = "registerKey";
	
	private EditText phoneNo;
	private EditText companyId;
	private Button login;
	private Button register;
	/**
	 * Prefill values; they stay empty unless the starting intent carries extras.
	 */
	private String phone="";
	private String comId="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores this activity in AppManager's static context field; onStop sets it again.
		AppManager.context = Login.this;
		setContentView(R.layout.login);
		MyApplication.getInstance().addActivity(this);
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			// Read with the literal keys phone and companyId; a missing key gives null, and
			// setText then shows an empty field.
			phone = b.getString("phone");
			comId = b.getString("companyId");
		}
		
		getViews();
		setListeners();
	}
	
	private void getViews() {
		phoneNo = (EditText) findViewById(R.id.etPhone);
		companyId = (EditText) findViewById(R.id.etCompanyId);
		login = (Button) findViewById(R.id.front_login);
		register = (Button) findViewById(R.id.register);
	}
	
	private void setListeners(){
		phoneNo.setText(phone);
		companyId.setText(comId);
		login.setOnClickListener(clickListener);
		register.setOnClickListener(clickListener);

	}
	
	/**
	 * One listener serves both buttons and branches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
				case R.id.register:
					Intent i = new Intent(Login.this, WebRegister.class);
					startActivity(i);
					break;
				case R.id.front_login:
					toLoad();
					break;
				default:
					break;
			}
		}
	};
	
	private void toLoad(){
		final String phone = phoneNo.getText().toString();
		final String cid = companyId.getText().toString();
		// Both fields must be non-empty and the phone exactly 11 characters, so a 10-digit number
		// such as 1380013800 gets the error_phone toast. Only the length is checked here.
		if("".equals(phone)||"".equals(cid)){
			Toast.makeText(getApplicationContext(), getText(R.string.login_info), Toast.LENGTH_LONG).show();
		}else if(phone.length()!=11){
			Toast.makeText(getApplicationContext(), getText(R.string.error_phone), Toast.LENGTH_LONG).show();
		}else{
			// Sent as the form pairs telephone and lcid.
			final List<NameValuePair> datas = new ArrayList<NameValuePair>();
			datas.add(new BasicNameValuePair("telephone",phone));
			datas.add(new BasicNameValuePair("lcid",cid));
			// The request runs on its own thread, off the UI thread; its answer is handled back on
			// the UI thread.
			new Thread() {
				public void run() {
					LocationClient locationClient = LocationClient.getInstance();
					final Registery registery = locationClient.registerLogin(datas);
					runOnUiThread(new Runnable() {
						public void run() {
							// A null reply means the request failed. A nonzero status shows the
							// server's cause, or a stock message when the cause is empty.
							if(registery == null){
								Toast.makeText(getApplicationContext(), getText(R.string.connent_fail), Toast.LENGTH_LONG).show();
							}
							else if(registery.getStatus()!= 0){
								if(registery.getCause() != null && registery.getCause().length()>0)
									Toast.makeText(getApplicationContext(), registery.getCause(), Toast.LENGTH_LONG).show();
								else
									Toast.makeText(getApplicationContext(), getText(R.string.no_logininfo), Toast.LENGTH_LONG).show();
							}
							else{
								//注册成功，保存注册信息到数据库
								saveAccount(registery.getRegKey(), phone, cid);
								// Load then reads the saved user with id 1 and fetches templates
								// with its key.
								Toast.makeText(getApplicationContext(), getText(R.string.success_login), Toast.LENGTH_LONG).show();
								Intent i = new Intent(Login.this, Load.class);
								startActivity(i);
								finish();
							}
						}
					});
				}
			}.start();
		}
	}
	
	/**
	 * A key that is already stored leaves the database untouched. A new key wipes every account
	 * table except the broadcast table, then saves one user with uid 1, the id Load looks up. That
	 * user takes the phone as its name and the company id as its company name, with counts and
	 * positions at zero.
	 */
	private void saveAccount(String key, String phone, String cid){
		DBHandler dbHandler = new DBHandler(this);
		User user = dbHandler.getUserByKey(key);
		if(user == null){
			dbHandler.clearTable(LocationCenter.USER_TABLE);
			dbHandler.clearTable(LocationCenter.REPORT_TABLE);
			dbHandler.clearTable(LocationCenter.NOSEND_TABLE);
			dbHandler.clearTable(LocationCenter.RECORD_TABLE);
			dbHandler.clearTable(LocationCenter.LOCUS_TABLE);
			dbHandler.clearTable(LocationCenter.STATE_TABLE);
			dbHandler.clearTable(LocationCenter.SYSTEM_TABLE);
			dbHandler.clearTable(LocationCenter.TEMPLATE_TABLE);
			
			user= new User();
			user.setUid(1L);
			user.setUkey(key);
			user.setName(phone);
			user.setPhone(phone);
			user.setPortrait("");
			user.setCompanyId(cid);
			user.setCompanyName(cid);
			user.setSendNum(0);
			user.setTotalNum(0);
			user.setLat(0d);
			user.setLng(0d);
			user.setMapLat(0d);
			user.setMapLng(0d);
			user.setDirection(0f);
			user.setSpeed(0f);
			user.setAcc(0f);
			user.setContent("");
			user.setBaiduadd("");
			dbHandler.save(user);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first back key-down (repeat count 0) shows the exit dialog and is consumed;
		// repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
			flag = false;
		}
		else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * OK calls MyApplication's exit; Cancel only dismisses the dialog.
	 */
	protected void dialog() {
		new AlertDialog.Builder(this).setTitle(getText(R.string.prompt)).setMessage(getText(R.string.out))
		.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MyApplication.getInstance().exit();
			}
		}).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		}).show();
	}

	/**
	 * Puts this activity back into AppManager's context field when it leaves the screen.
	 */
	protected void onStop(){
		AppManager.context = Login.this;
		super.onStop();
	}
}
