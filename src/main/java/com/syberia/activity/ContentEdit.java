/*
 * Lets the user edit one piece of text. The caller passes it in the "value" extra, and save
 * returns the edited text as the "content" extra with RESULT_OK. Cancel finishes without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.syberia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 编辑一项文字：传入 "value"，保存时以 "content" 返回
 */
public class ContentEdit extends Activity {
	private EditText content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_edit);
		MyApplication.getInstance().addActivity(this);

		LinearLayout titlebar = (LinearLayout) findViewById(R.id.content_titlebar);
		Button cancel = (Button) titlebar.findViewById(R.id.titlebar_cancel);
		TextView name = (TextView) titlebar.findViewById(R.id.titlebar_name);
		Button save = (Button) titlebar.findViewById(R.id.titlebar_save);
		// All three title bar controls are made visible here, and the title is set to the edit
		// caption.
		cancel.setVisibility(View.VISIBLE);
		name.setVisibility(View.VISIBLE);
		save.setVisibility(View.VISIBLE);
		name.setText(R.string.editInfo);

		content = (EditText) findViewById(R.id.editor_content);
		// A missing "value" extra gives null, and setText shows that as an empty field.
		content.setText(getIntent().getStringExtra("value"));

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// The text is read when save is clicked, so it holds the user's latest edits.
				data.putExtra("content", content.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
