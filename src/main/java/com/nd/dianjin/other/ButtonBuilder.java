/*
 * Fluent builder around one Button created in the constructor. Each setter applies its change at
 * once and returns the builder. build returns that same button, so calling it twice gives the same
 * instance.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * 构建按钮, 背景图取自assets
 */
public class ButtonBuilder {

	private final Context context;
	private final Button button;

	public ButtonBuilder(Context context) {
		this.context = context;
		button = new Button(context);
	}

	public ButtonBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		button.setLayoutParams(params);
		return this;
	}

	public ButtonBuilder setText(CharSequence text) {
		button.setText(text);
		return this;
	}

	public ButtonBuilder setTextSize(float size) {
		button.setTextSize(size);
		return this;
	}

	public ButtonBuilder setGravity(int gravity) {
		button.setGravity(gravity);
		return this;
	}

	public ButtonBuilder setTextColor(int color) {
		button.setTextColor(color);
		return this;
	}

	public ButtonBuilder setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		return this;
	}

	/** 点九图背景 */
	public ButtonBuilder setBackgroundImages(String normal, String pressed) {
		// The helper takes the pressed image first and the normal image second, the reverse of
		// this method's parameter order.
		DrawableHelper.setButtonStateDrawablesSafe(context, button, pressed, normal);
		return this;
	}

	/** 普通图片背景 */
	public ButtonBuilder setAssetBackgroundImages(String normal, String pressed) {
		// Same argument swap as above, but routed to the other helper.
		DrawableHelper.setButtonStateDrawables(context, button, pressed, normal);
		return this;
	}

	public Button build() {
		return button;
	}
}
