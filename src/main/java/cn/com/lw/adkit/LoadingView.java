/*
 * Presents a panel with a red-orange gradient title bar and a white body that shows a progress
 * spinner until showBanner is called. showBanner swaps the spinner for a SearchListView, passes it
 * the advert's keyword, and replaces the title with the advert's title. The view registers itself
 * as the list's FinishCallback, but its onFinished does nothing.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends LinearLayout implements FinishCallback {
	private Context context;
	private LinearLayout contentLayout;
	private TextView titleText;
	private SearchListView loadView;

	public LoadingView(Context context) {
		super(context);

		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		LinearLayout topLayout1 = new LinearLayout(context);
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						0xffff4200, 0xffff1800 });
		// Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top two
		// corners are rounded, by 20 pixels.
		drawable.setCornerRadii(new float[] { 20, 20, 20, 20, 0, 0, 0, 0 });
		topLayout1.setBackgroundDrawable(drawable);

		titleText = new TextView(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = AppUtils.dpToPx(context, 10);
		titleText.setPadding(0, padding, 0, padding);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(22);
		// The initial title, a word meaning "games", is replaced by the advert title in
		// showBanner.
		titleText.setText("游戏");
		titleText.setGravity(Gravity.CENTER);
		titleText.setSingleLine();
		topLayout1.addView(titleText, params2);

		this.addView(topLayout1, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout linearLayout3 = new LinearLayout(context);

		linearLayout3.setGravity(Gravity.CENTER);
		linearLayout3.setOrientation(VERTICAL);
		linearLayout3.setBackgroundColor(0xffffffff);
		addView(linearLayout3, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		contentLayout = new LinearLayout(context);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setOrientation(VERTICAL);
		linearLayout3.addView(contentLayout,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

		ProgressBar progressBar = new ProgressBar(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;
		contentLayout.addView(progressBar, params1);

		loadView = new SearchListView(this.context, this, 13);
		// Hidden until showBanner is called; until then the spinner in contentLayout fills the
		// body.
		loadView.setVisibility(View.GONE);
		linearLayout3.addView(loadView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	/**
	 * Expects a non-null advert. The spinner is hidden with GONE, so the list takes up the whole
	 * body.
	 */
	public void showBanner(AdExtra advert) {
		contentLayout.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		loadView.setKeyword(advert.keyword);
		titleText.setText(advert.title);
	}

	@Override
	public void onFinished() {

	}
}
