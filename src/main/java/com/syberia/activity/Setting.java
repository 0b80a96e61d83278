/*
 * Shows the preference screen from setting_preference and reacts to changes in the default
 * SharedPreferences. onCreate loads the screen, creates a DBHandler kept for getDbHandler and
 * registers one change listener. On each change, the listener builds a new SystemInfo. Depending
 * on the key, it copies the quality or location-tip value into it, or restarts the update service.
 */
package com.syberia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.syberia.activity.service.UpdateService;
import com.syberia.data.DBHandler;
import com.syberia.model.SystemInfo;
import com.syberia.util.AppManager;

public class Setting extends PreferenceActivity {
    private DBHandler dbHandler;
    private SystemInfo sysInfo;
    // SharedPreferences holds its listeners weakly; this field keeps the one below alive.
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         addPreferencesFromResource(R.xml.setting_preference);
        MyApplication.getInstance().addActivity(this);
        setDbHandler(new DBHandler(this));
        setListeners();
    }

    private void setListeners() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Because a fresh SystemInfo is made on every change, only the field for the
                // changed key is set.
                sysInfo = new SystemInfo();
                if (key.equals("list_quality")) {
                    // List preferences hold strings, so values are parsed. A non-numeric value
                    // makes parseInt throw NumberFormatException.
                    sysInfo.setMaxView(Integer.parseInt(sharedPreferences.getString("list_quality", "2")));
                }
                if (key.equals("list_interval")) {
                    // 重启更新服务，使新的间隔生效
                    Intent intent = new Intent();
                    intent.setAction(UpdateService.ACTION);
                    // Setting the package makes the service intent explicit, which newer Android
                    // versions require for startService and stopService.
                    intent.setPackage(getPackageName());
                    // Stopping before starting makes the service start fresh rather than just
                    // receive another start call.
                    stopService(intent);
                    startService(intent);
                }
                if (key.equals("list_locationTip")) {
                    sysInfo.setLocationTip(Integer.parseInt(sharedPreferences.getString("list_locationTip", "0")));
                }
            }
        });
    }

    @Override
    protected void onStop() {
        AppManager.context = this;
        super.onStop();
    }

    public DBHandler getDbHandler() {
        return dbHandler;
    }

    public void setDbHandler(DBHandler dbHandler) {
        this.dbHandler = dbHandler;
    }
}
