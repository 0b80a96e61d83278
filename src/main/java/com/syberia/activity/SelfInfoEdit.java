/*
 * Lets the user change the name, phone and portrait of the User passed in by SelfInfo, then writes
 * it back through DBHandler. The name and phone rows open ContentEdit for a result, with request
 * codes 3 and 4. The icon row opens a chooser dialog whose items start the camera (code 1) or the
 * gallery picker (code 2). onActivityResult copies returned text into the views, or calls setPic
 * for pictures; setPic records the picture's file path in path and shows a small preview. save
 * copies the views into mUser, updates the database, hands a larger copy of the picture to
 * AsyncImageSaver and closes the screen.
 */
package com.syberia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syberia.async.AsyncImageLoader;
import com.syberia.async.AsyncImageSaver;
import com.syberia.data.DBHandler;
import com.syberia.model.User;
import com.syberia.util.AppManager;
import com.syberia.util.TextUtil;

import java.io.FileNotFoundException;

public class SelfInfoEdit extends MenuActivity {
    /**
     * The screen expects to be started with a User under USER. setViews and save read this field
     * directly.
     */
    private User mUser;

    private Button titleCancel;
    private TextView titleName;
    private Button titleSave;

    private LinearLayout updateIcon;
    private LinearLayout updateName;
    private LinearLayout updatePhone;

    private ImageView icon;
    private TextView name;
    private TextView phone;
    
    // 以调用系统相机的方法更改头像
    // 相册的Uri
    private Uri imageFilePath;
    //相册的路径
    private String path;

    public static final String USER = "user";

    /**
     * Dialog id for the portrait source chooser. Activity builds that dialog through
     * onCreateDialog the first time showDialog asks for it, then reuses it.
     */
    private static final int DIALOG_PIC = 1;
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titlebar_cancel:
                    back();
                    break;

                case R.id.editor_updateIcon:
                    showPic();
                    break;

                case R.id.editor_updateName:
                    showName();
                    break;

                case R.id.editor_updatePhone:
                    showPhone();
                    break;

                // A picture that cannot be opened during save ends up here as a toast. By then
                // save has already run the database update but has not reached finish, so the
                // screen stays open.
                case R.id.titlebar_save:
                    try {
                        save();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),
                                getText(R.string.no_file).toString(),
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selfinfo_edit);
        MyApplication.getInstance().addActivity(this);
        
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
        	mUser=(User) bundle.getSerializable(USER);
        }

        // No picture is chosen at the start. save checks imageFilePath and path for null to decide
        // whether to touch the portrait.
        imageFilePath = null;
        path = null;

        getViews();
        setViews();
        setListeners();
    }

    private void getViews() {
        LinearLayout titlebar = (LinearLayout) findViewById(R.id.editor_titlebar);
        titleCancel = (Button) titlebar.findViewById(R.id.titlebar_cancel);
        titleName = (TextView) titlebar.findViewById(R.id.titlebar_name);
        titleSave = (Button) titlebar.findViewById(R.id.titlebar_save);

        updateIcon = (LinearLayout) findViewById(R.id.editor_updateIcon);
        updateName = (LinearLayout) findViewById(R.id.editor_updateName);
        updatePhone = (LinearLayout) findViewById(R.id.editor_updatePhone);

        icon = (ImageView) findViewById(R.id.editor_icon);
        name = (TextView) findViewById(R.id.editor_name);
        phone = (TextView) findViewById(R.id.editor_phone);
        
    }

    private void setViews() {
    	titleCancel.setVisibility(View.VISIBLE);
        titleName.setVisibility(View.VISIBLE);
        titleSave.setVisibility(View.VISIBLE);
        
        titleName.setText(R.string.editInfo);
        AsyncImageLoader.getInstance().loadPortrait(mUser.getPortrait(), icon);
        name.setText(mUser.getName());
        phone.setText(mUser.getPhone());
    }

    private void setListeners() {
        titleCancel.setOnClickListener(clickListener);
        titleSave.setOnClickListener(clickListener);

        updateIcon.setOnClickListener(clickListener);
        updateName.setOnClickListener(clickListener);
        updatePhone.setOnClickListener(clickListener);
    }

    private void back() {
        finish();
    }

    private void showPic() {
        showDialog(DIALOG_PIC);
    }

    private void showName() {
        Intent intent = new Intent(SelfInfoEdit.this, ContentEdit.class);
        intent.putExtra("value", mUser.getName());
        // Request code 3 marks a name edit, and the phone row uses code 4. onActivityResult routes
        // the returned content extra to the matching view.
        startActivityForResult(intent,3);
    }

    private void showPhone() {
        Intent intent = new Intent(SelfInfoEdit.this, ContentEdit.class);
        intent.putExtra("value", mUser.getPhone());
        startActivityForResult(intent,4);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_PIC:
                // 创建一个询问对话框
                dialog = new AlertDialog.Builder(SelfInfoEdit.this)
                        .setTitle(R.string.setIcon).setItems(R.array.picFrom,
                                picListener).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    // 对话框的监听事件,即相册的来源选择
    DialogInterface.OnClickListener picListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positions follow the picFrom array: 0 starts the camera and 1 the local picker. Any
            // other position does nothing.
            switch (which) {
                case 0:
                    cameraPic();
                    break;
                case 1:
                    localPic();
                    break;
                default:
                    break;
            }
        }
    };

    // 从摄像头获取相册
    private void cameraPic() {
        Intent intent = new Intent();
       //以调用摄像头的方式获取
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// An empty MediaStore record is created first so its Uri can go in EXTRA_OUTPUT and the
		// camera writes the full picture there. onActivityResult then reads it with setPic, or
		// deletes the record if the camera was cancelled.
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
		values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
		imageFilePath = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
        // 以startActivityForResult的方式启动一个activity用以获取返回后的结果
        startActivityForResult(intent, 1);
    }

    // 从本地获取相册
    private void localPic() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 以startActivityForResult的方式启动一个activity用以获取返回后的结果
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  // Only successful results are handled here. The one other case acted on is a cancelled
    	  // camera request, handled below.
    	  if (resultCode == RESULT_OK) {
		        switch (requestCode) {
		            case 1:
		                // 从相机返回的数据
					        try {
					        	setPic(imageFilePath, icon);
					        } catch (FileNotFoundException e) {
					            Toast.makeText(getApplicationContext(),
					                    getText(R.string.no_file).toString(),
					                    Toast.LENGTH_LONG).show();
					        }
		                break;
		            case 2:
		                // 从相册返回的数据
		                imageFilePath = data.getData();
		                try {
		                	setPic(imageFilePath, icon);
		                } catch (FileNotFoundException e) {
		                    // Save keeps no Uri of a picture that could not be read.
		                    imageFilePath = null;
		                    Toast.makeText(getApplicationContext(),
		                            getText(R.string.no_file).toString(),
		                            Toast.LENGTH_LONG).show();
		                }
		                break;
		            case 3:
		                // This only updates the view. mUser changes only when save runs.
		                name.setText(data.getExtras().getString("content"));
		                break;
		            case 4:
		                phone.setText(data.getExtras().getString("content"));
		                break;
		    	  }
    	  } else if (requestCode == 1 && imageFilePath != null) {
    		  // The camera was cancelled: its empty media record goes, and save keeps no Uri of it.
    		  getContentResolver().delete(imageFilePath, null, null);
    		  imageFilePath = null;
    	  }
    }

    /**
	 * 记录所选图片的路径，并把缩小后的图片显示出来
	 * 
	 * @param uri
	 *            图片的Uri
	 * @param image
	 *            显示图片的控件
	 */
	private void setPic(Uri uri, ImageView image) throws FileNotFoundException {
		
		String[] proj = {MediaStore.Images.Media.DATA};

		// 好像是android多媒体数据库的封装接口，具体的看Android文档
		Cursor cursor = managedQuery(imageFilePath, proj, null, null, null); 
		// A provider that gives no file path is answered like a missing file.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1) {
			throw new FileNotFoundException(String.valueOf(uri));
		}

		// 按我个人理解 这个是获得用户选择的图片的索引值
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst(); 

		// save stores this path as the portrait and builds the saved image's name from it.
		path = cursor.getString(column_index);
		// The preview is sampled against 100 by 100. save decodes the picture again for the larger
		// copy.
		Bitmap thePic = zipImage(uri, 100, 100);
		image.setImageBitmap(thePic);
		image.setVisibility(View.VISIBLE);
	}
	
    /**
	 * 对图片的缩放处理
	 * 
	 * @param ur
	 *            传入的图片的url
	 * @param newwidth
	 *            压缩的目标宽度
	 * @param newheight
	 *            压缩的目标高度
	 * @return 返回生成的bitmap
	 */
	private Bitmap zipImage(Uri ur, int newwidth, int newheight) throws FileNotFoundException {

		// Two decodes are made, each from a freshly opened stream. The first reads only the size;
		// the second decodes with the chosen sample size.
		BitmapFactory.Options op = new BitmapFactory.Options();

		// 表明，只返回图片的大小信息
		op.inJustDecodeBounds = true;
		// 最关键在于，这一步，它返回null，将一部分的信息写入到Options中，只是得到图片大小
		BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(ur), null, op);

		op.inJustDecodeBounds = false;

		// 计算图片需要缩放的比例
		int wratio = (int) Math.ceil(op.outWidth / (float) newwidth);
		// Ratios round up: 1000 / 100 gives 10, and 650 / 100 = 6.5 becomes 7.
		int hratio = (int) Math.ceil(op.outHeight / (float) newheight);

		// 如果两个比例都大于1，就是说此时的原始图片的大小要比你给定的大，那么需要缩放
		if (wratio > 1 && hratio > 1) {
			// Sampling happens only when both sides exceed the target, and the larger ratio wins.
			// A 1000 by 600 image against 100 by 100 gives 10 and 6, so inSampleSize is 10. A 1000
			// by 80 image gives 10 and 1 and is decoded at full size.
			if (wratio > hratio) {
				// 哪个比例大就按哪个比例来,也是为了防止oom
				op.inSampleSize = wratio;
			} else {
				op.inSampleSize = hratio;
			}
		}
		op.inJustDecodeBounds = false;
		// 重新返回来，得到新的bitmap
		Bitmap bt = BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(ur), null, op);

		return bt;
	}
	
    private void save() throws FileNotFoundException {
        mUser.setName(name.getText().toString());
        mUser.setPhone(phone.getText().toString());
        // A portrait path is written only after setPic has read a chosen picture.
        if(path!=null)
        	mUser.setPortrait(path);
        
        DBHandler dbHandler=new DBHandler(this);
        // The database is updated before the picture is decoded, so a picture that fails to open
        // still leaves the new name and phone stored.
        dbHandler.update(mUser);
        
        if (imageFilePath != null) {
        	// The stored copy is sampled against 640 by 480 and handed over with the name from
        	// TextUtil.formatName(path) and the location/portrait argument.
        	Bitmap theBitmap = zipImage(imageFilePath, 640, 480);
        	Drawable drawable=new BitmapDrawable(theBitmap);
            AsyncImageSaver.getInstance().saveImage(drawable, TextUtil.formatName(path), "location/portrait");
        }
        finish();
    }

    @Override
    protected void onStop() {
        // Records this activity in the static AppManager.context as it stops.
        AppManager.context = this;
        super.onStop();
    }

}
