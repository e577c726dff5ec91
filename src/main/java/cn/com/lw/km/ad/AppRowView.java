package cn.com.lw.km.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 推荐列表的一行: 图标, 版本, 大小, 时间; 点击时打开下载地址
 * 
 */
public class AppRowView extends LinearLayout implements View.OnClickListener {
	public ImageView icon;
	private TextView versionText, sizeText, timeText;
	private String url;

	public AppRowView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		icon = new ImageView(context);
		addView(icon);
		versionText = addText(context);
		sizeText = addText(context);
		timeText = addText(context);
		setOnClickListener(this);
	}

	private TextView addText(Context context) {
		TextView text = new TextView(context);
		// Padding is in raw pixels, not dip, so the spacing looks smaller on denser screens.
		text.setPadding(8, 0, 8, 0);
		addView(text);
		return text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStartTime(String startTime) {
		timeText.setText(startTime);
	}

	public void setVersion(String version) {
		versionText.setText(version);
	}

	public void setBufferSize(String bufferSize) {
		sizeText.setText(bufferSize);
	}

	public void setIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	@Override
	public void onClick(View v) {
		// If no URL is set, a click does nothing.
		if (url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets this start from a view whose context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}
}
