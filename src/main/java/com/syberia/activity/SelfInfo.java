/*
 * Shows the stored profile of the user with id 1, the sent and total counts from DBHandler, the
 * upload interval, an accuracy grade and a start–end time range from the system settings. onCreate
 * binds the views once with getViews, fills them with setViews and wires the edit button.
 * onRestart runs setViews again, so changes saved on the edit screen appear when the user comes
 * back. The edit button passes the loaded User to SelfInfoEdit under the USER key.
 */
package com.syberia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syberia.async.AsyncImageLoader;
import com.syberia.data.DBHandler;
import com.syberia.model.SystemInfo;
import com.syberia.model.User;

public class SelfInfo extends MenuActivity {
    /**
     * Extras key for the User handed to SelfInfoEdit, which reads it with its own constant of the
     * same value.
     */
    public static final String USER = "user";
    
    private ImageView icon;
    private TextView name;
    private TextView phone;
    private ImageView edit_bt;
    private TextView company;
    private TextView sent;
    private TextView total;
    private TextView interval;
    private TextView accuracy;
    private TextView start_end;
    
    private User user;
    private SystemInfo sysInfo;
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titlebar_refresh:
                    refresh();
                    break;
                case R.id.selfinfo_editInfo:
                    editInfo();
                    break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selfinfo);
        MyApplication.getInstance().addActivity(this);
        
        getViews();
        setViews();
        setListeners();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        setViews();
    }
    
    private void getViews() {
        icon = (ImageView) findViewById(R.id.selfinfo_userIcon);
        name = (TextView) findViewById(R.id.selfinfo_name);
        phone = (TextView) findViewById(R.id.selfinfo_phone);
        edit_bt = (ImageView) findViewById(R.id.selfinfo_editInfo);
        company = (TextView) findViewById(R.id.selfinfo_company);
        sent = (TextView) findViewById(R.id.selfinfo_sent);
        total = (TextView) findViewById(R.id.selfinfo_total);
        interval = (TextView) findViewById(R.id.selfinfo_interval);
        accuracy = (TextView) findViewById(R.id.selfinfo_accuracy);
        start_end=(TextView)findViewById(R.id.start_end);
    }
    
    /**
     * Each call reads everything again through a new DBHandler and replaces user and sysInfo, so
     * editInfo always passes on the user loaded most recently.
     */
    private void setViews() {
        DBHandler dbHandler = new DBHandler(this);
        
        user = dbHandler.getUserById(1L);
        name.setText(user.getName());
        phone.setText(user.getPhone());
        company.setText(user.getCompanyName());
        sent.setText(dbHandler.getSentNum() + getText(R.string.bar).toString());
        total.setText(dbHandler.getTotalNum() + getText(R.string.bar).toString());
        sysInfo=dbHandler.getSysSetting();
        interval.setText(sysInfo.getInterval() + getText(R.string.time).toString());
        // Accuracy maps to a grade: above 0 and up to 50 is high, above 50 up to 300 is common,
        // and above 300 is low. For example, 120 gives common, while 0 or less shows the no-value
        // text.
        if(user.getAcc()>0){
        	if (user.getAcc() <=50)
        	{
        		accuracy.setText(getText(R.string.high) + "");
        		
        	} else if (user.getAcc()>50&&user.getAcc() <=300) {
        		accuracy.setText(getText(R.string.common) + "");
        	} else if (user.getAcc()>300) {
        		accuracy.setText(getText(R.string.low) + "");
        	}
        }else{
        	accuracy.setText(" "+getText(R.string.no));
        }
        String start=sysInfo.getStartTime();
        String end=sysInfo.getEndTime();
        // Both times must parse as integers and be exactly four characters long, read as HHMM. A
        // null, shorter or non-numeric value shows the error text.
        if(start!=null&&isInteger(start) && start.length()==4&&end!=null&&isInteger(end)&& end.length()==4){
        		 
        // The range must move forward within one day. 0830 to 1730 compares 830 < 1730 and shows
        // 08:30-17:30, while 2200 to 0600, or two equal times, show the error text.
        if(Integer.parseInt(start)<Integer.parseInt(end)){
        	String new_start1=start.substring(0, 2);
        	String new_start2=start.substring(2,4);
        	String new_end1=end.substring(0, 2);
        	String new_end2=end.substring(2,4);
        	start_end.setText(new_start1+":"+new_start2+"-"+new_end1+":"+new_end2);
        }else{
        	start_end.setText(getText(R.string.errorinfo));
        }
        }else{
        	start_end.setText(getText(R.string.errorinfo));
        }

        AsyncImageLoader.getInstance().loadPortrait(user.getPortrait(), icon);
    }
    
    /**
     * Returns true only when Integer.parseInt accepts the text. A NumberFormatException, such as
     * for letters or a number beyond the int range, leaves the flag false.
     */
    public boolean isInteger(String input){   
    	boolean flag=false;
    	try{
    		Integer.parseInt(input);
    		flag=true;
    	}catch(NumberFormatException e){
    	}
    	return flag;
    	
    }
    private void setListeners() {
        edit_bt.setOnClickListener(clickListener);
    }
    
    private void refresh() {
        
    }
    
    /**
     * The edit screen saves through its own DBHandler. This screen picks up the result in
     * onRestart.
     */
    private void editInfo() {
        Intent i = new Intent(this, SelfInfoEdit.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(USER, user);
        i.putExtras(bundle);
        
        startActivity(i);
    }
    
}
