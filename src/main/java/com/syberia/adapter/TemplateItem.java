/*
 * Holds a template row's colour marker and text views for TemplateAdapter.
 */
package com.syberia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class TemplateItem {
	ImageView colour;
	TextView template;
}
