/*
 * Fluent builder around one TextView made in the constructor. Each setter applies to that view at
 * once and returns the builder, and build returns the same instance, so calling build twice shares
 * one view.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 构建TextView
 */
public class TextViewBuilder {

	private final TextView view;

	public TextViewBuilder(Context context) {
		view = new TextView(context);
	}

	/** 单行显示 */
	public TextViewBuilder setSingleLine() {
		view.setSingleLine(true);
		return this;
	}

	public TextViewBuilder setTextSize(float size) {
		// TextView.setTextSize(float) takes the size in scaled pixels.
		view.setTextSize(size);
		return this;
	}

	public TextViewBuilder setTextColor(int color) {
		view.setTextColor(color);
		return this;
	}

	public TextViewBuilder setGravity(int gravity) {
		view.setGravity(gravity);
		return this;
	}

	public TextViewBuilder setEllipsize(TextUtils.TruncateAt where) {
		view.setEllipsize(where);
		return this;
	}

	public TextViewBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		return this;
	}

	public TextView build() {
		return view;
	}
}
