/*
 * Base activity that gives the screens extending it a shared options menu and exit handling.
 * onCreateOptionsMenu builds the menu with fixed item ids 2 to 7, and onOptionsItemSelected
 * switches on those same ids, so the two must be changed together. Item 7 opens menuDialog. Its
 * exit choice calls serviceExit to stop four background services by action string, deletes
 * through DBHandler, and then asks MyApplication to exit. delete prunes files in the external
 * location/pre folder, using the pictures that reports refer to.
 */
package com.syberia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.EditText;

import com.syberia.activity.service.AppStatusService;
import com.syberia.activity.service.SendService;
import com.syberia.activity.service.UpdateService;
import com.syberia.data.DBHandler;
import com.syberia.model.Report;
import com.syberia.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends Activity {
	
	/**
	 * Holds the reportUpdate_edit view, looked up when the options menu is first built. It is null
	 * when the current layout has no such view.
	 */
	private EditText edit;
	protected String opinionDefault;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("DefaultMenu", "-----------onCreateOptionsMenu---------");
		setEdit((EditText)findViewById(R.id.reportUpdate_edit));
		
		// These ids are the keys handled in onOptionsItemSelected. The submenu id 4 has no case
		// there, because choosing it only opens the submenu.
		menu.add(Menu.NONE, 2, 1, R.string.setting).setIcon(R.drawable.moreitems_setting_icon);
		menu.add(Menu.NONE, 3, 2, R.string.same).setIcon(R.drawable.moreitems_version);
        SubMenu subMenu = menu.addSubMenu(1, 4, 100, R.string.other).setIcon(R.drawable.icon_more);
        subMenu.add(2, 5, 101, R.string.feedback).setIcon(android.R.drawable.sym_action_email);
        subMenu.add(2, 6, 102, R.string.about).setIcon(android.R.drawable.ic_menu_info_details);
        subMenu.add(2, 7, 103, R.string.exit).setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){

        	case 2:{
				Intent setting = new Intent(getApplicationContext(),Setting.class);
				startActivity(setting);
			}break;

        	// Stops and then starts the update service, so it begins again even if it is already
        	// running.
        	case 3:
				Intent intent = new Intent();
				intent.setAction(UpdateService.ACTION);
				intent.setPackage(getPackageName());
				stopService(intent);
				startService(intent);
				break;
        	
        	// The feedback screen gets its default opinion as a string extra under the key
        	// opinionDefault.
        	case 5:
				Bundle bundle=new Bundle();
				bundle.putString("opinionDefault", String.valueOf(R.string.opinionDefault));
				Log.i("Menu", "opinionDefault:"+R.string.opinionDefault);
				Intent reportUpdate = new Intent(getApplicationContext(), ReportUpdate.class);
            	reportUpdate.putExtras(bundle);
            	startActivity(reportUpdate);
				break;
			case 6:{
				Intent about = new Intent(getApplicationContext(),About.class);
				startActivity(about);
			}break;
        	case 7:
				menuDialog();
				break;
		}
		// Every item returns false, so the framework goes on with its normal handling after the
		// action above has been started.
		return false;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		Log.i("DefaultMenu", "-----------onOptionsMenuClosed---------");
	}
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i("DefaultMenu", "-----------onPrepareOptionsMenu---------");
        return true;
    }

	protected void menuDialog() {
		new AlertDialog.Builder(this)
		.setTitle(getText(R.string.prompt))
		.setMessage(getText(R.string.out))
		.setPositiveButton(getText(R.string.run_back), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Sends the user to the home screen only. Nothing is stopped, so the app's
				// services keep running.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			}
		})
		.setNeutralButton(getText(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The services are stopped before the application exit call, so none of them
				// outlives the activities.
				serviceExit();
				new DBHandler(getApplicationContext()).delete();
				MyApplication.getInstance().exit();
			}
		})
		.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
   			public void onClick(DialogInterface dialog, int which) {
   				dialog.dismiss();
   			}
   		}).show();
	}
	/**
	 * Collects the formatted names of every picture entry longer than ten characters. It then
	 * lists the files in location/pre on external storage and deletes entries from the start of
	 * that listing, leaving as many files as names were collected. For example, 8 files and 3
	 * names delete the first 5 in listing order. A null list does nothing.
	 */
	public void delete(List<Report> imageReports){
		List<String> mostImages = new ArrayList<String>();
		if(null!=imageReports){
			for(Report imageReport:imageReports){
				for(int i=0;i<imageReport.getPics().length;i++){
					if(imageReport.getPics()[i]!=null&&imageReport.getPics()[i].length()>10)
						mostImages.add(TextUtil.formatName(imageReport.getPics()[i]));	
				}
			}
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();   
			String url = sdcard + "/" + "location/pre";
			File file = new File(url);
			File []files = file.listFiles();
			// listFiles returns null when the folder is missing or can't be read, and then there
			// is nothing to delete.
			if(files == null){
				return;
			}
			for(int j=0;j<files.length-mostImages.size();j++){
				files[j].delete();
			}
		} 
	}
	
	public EditText getEdit() {
		return edit;
	}
	public void setEdit(EditText edit) {
		this.edit = edit;
	}
	/**
	 * Each service is addressed by its action string. Stopping a service that isn't running has no
	 * effect.
	 */
	public void serviceExit() {
	    Intent intent = new Intent();
        intent.setAction(UpdateService.ACTION);
        intent.setPackage(getPackageName());
        stopService(intent);
	    	    
        Intent intent2 = new Intent();
	    intent2.setAction("com.syberia.service.LocationService");
	    intent2.setPackage(getPackageName());
	    stopService(intent2);
	    
	    Intent intent4 = new Intent();
        intent4.setAction(SendService.ACTION);
        intent4.setPackage(getPackageName());
        stopService(intent4);
        Intent intent5 = new Intent();
        intent5.setAction(AppStatusService.ACTION);
        intent5.setPackage(getPackageName());
        stopService(intent5);
	}

}
