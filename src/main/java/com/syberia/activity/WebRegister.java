/*
 * Hosts the web registration page in a WebView with JavaScript enabled. A loading dialog stays up
 * until a page finishes loading. When page script calls clickOnAndroid on the object exposed as
 * demo, the phone number and company id it passes go to Login in a Bundle, and this screen
 * finishes.
 */
package com.syberia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebRegister extends Activity {
    private WebView webView;
    private Handler mHandler = new Handler();
    private Dialog dialog=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        
     
        if (webView != null) {
        	 

            //加载需要显示的网页   
        
            webView.setWebViewClient(new WebViewClient() {
            	   
				@Override
				public void onPageFinished(WebView view, String url)  {
					// Runs for each finished load, including the reload below. dialog is assigned
					// later in onCreate, and load callbacks reach the main thread only after
					// onCreate returns.
					dialog.dismiss();
				}
				 
			});
            	
            if (webView != null) {
            	
            	

            webView.loadUrl("https://www.syberia.example/location/WebRegister_register.do?serviceflg=W");
            
            dialog=new Dialog(this,R.style.dg);
			
			//加载自定义布局文件
			View view = View.inflate(this, R.layout.dg, null);
			
			//找到控件
			TextView tv = (TextView) view.findViewById(R.id.dialog_text);
			
			//设置标记
			view.setTag(tv);
			
			//设置Text
			tv.setText(R.string.web_register);
			
			dialog.setContentView(view);
			dialog.show();
            webView.reload();
            }
        }

        // Page script reaches this object under the name demo.
        webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
    

}

    private class DemoJavaScriptInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void clickOnAndroid(final String phone,final String comId) {
            mHandler.post(new Runnable() {
                public void run() {
                	// Login receives the values under the keys phone and companyId.
                	Bundle bundle = new Bundle();
                	//将手机号放入实例里
                	bundle.putString("phone", phone);
                	//公司id放入实例里
                	bundle.putString("companyId", comId);
                	//new一个Intent对象，并指定要转向的class，然后把bundle放入intent中，最后启动转向
                	Intent intent = new Intent(WebRegister.this, Login.class);
                	intent.putExtras(bundle);
                	startActivity(intent);
        			// Finishing removes the registration page from the back stack once Login
        			// starts.
        			finish();
                }
            });
        }

  
    }

}
