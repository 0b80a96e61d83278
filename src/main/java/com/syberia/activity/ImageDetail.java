/*
 * Shows one image, given by the intent's data URI, scaled down to fit the screen. The back and
 * delete buttons both return RESULT_OK and differ only in the isDelete flag they set.
 */
package com.syberia.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class ImageDetail extends Activity{
	
	private Button back;
	private Button delete;
	private ImageView image;
	private Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.imageview);
		MyApplication.getInstance().addActivity(this);
		
		getViews();
		setListener();
		
		intent = getIntent();
		Uri uri = intent.getData();
		
	    // The decode runs in two passes: the first reads only the image bounds to pick a sample
	    // size, and the second reopens the stream because the first one was consumed.
	    ContentResolver cr = getContentResolver();
	    try {
	    	//获取当前屏幕宽、高
	    	Display display = getWindowManager().getDefaultDisplay();
	    	int dw = display.getWidth();
	    	int dh = display.getHeight();
	    	BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true; 
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, op);
			in.close();
			//获取当前图片的宽、高与屏幕的比例
			int widthRatio = (int)Math.ceil(op.outWidth/(float)dw);
            int heightRatio = (int)Math.ceil(op.outHeight/(float)dh);
                 
            // Sampling only happens when the image is larger than the screen in both directions. A
            // 3000x2000 image on a 720x1280 screen gives ratios 5 and 2, so it samples by 5. A
            // 1000x800 image gives 2 and 1, so it decodes at full size.
            if (widthRatio>1 && heightRatio>1) 
            {
	            if (widthRatio > heightRatio) {
	            	op.inSampleSize = widthRatio;
	            }else {
	            	op.inSampleSize = heightRatio;
	            }
            }
            
			op.inJustDecodeBounds = false; 
	    	in = cr.openInputStream(uri);
	    	Bitmap bitmap1 = BitmapFactory.decodeStream(in, null, op);
	    	in.close();
	    	image.setImageBitmap(bitmap1);
	    	
		} catch (IOException e) {
			// A missing or unreadable URI ends here, leaving the view empty.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getText(R.string.no_file), Toast.LENGTH_LONG).show();
		}
	}
	
	private void getViews(){
		back = (Button)this.findViewById(R.id.btnback);
		delete = (Button)this.findViewById(R.id.btndelete);
		image = (ImageView)this.findViewById(R.id.imageview_iv);
	}
	
	private void setListener(){
		back.setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btnback:
					goBack();
					break;
					
				case R.id.btndelete:
					imageDelete();
					break;
			}
		}
	};
	
	//返回不删除图片
	private void goBack(){
		
		// The incoming intent is reused as the result, so the caller gets back the same URI
		// together with the flag.
		Bundle b = new Bundle();
		b.putBoolean("isDelete", false);
		this.intent.putExtras(b);
		this.setResult(RESULT_OK,this.intent);
		this.finish();
	}
	
	//返回删除图片
	private void imageDelete(){
		
		Bundle b = new Bundle();
		b.putBoolean("isDelete", true);
		this.intent.putExtras(b);
		this.setResult(RESULT_OK,this.intent);
		this.finish();
	}
}
