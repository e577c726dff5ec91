/*
 * Builds the search screen: a bar with rounded top corners holding a text field and a search icon,
 * above a SearchListView for the results. The icon's SearchClickListener calls search, and the
 * searching flag lets only one search run at a time. The result list clears that flag through
 * onFinished when the reply for page 0 arrives; a search attempted before then shows a toast
 * instead.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lw.adk.c.BitmapDrawables;

public class SearchPanel extends LinearLayout implements FinishCallback
{
	private LinearLayout searchBar;
	private SearchListView resultList = null;
	private Handler handler = new Handler();
	Context context;

	public SearchPanel(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(VERTICAL);
		
		// Both colors are the same, so the fill is flat; the gradient form is used to get
		// per-corner radii.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{Color.WHITE,Color.WHITE});
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the top two corners are rounded, by 10 px.
        float[] radius = new float[] { 10f, 10f, 10f, 10f, 0f, 0f, 0f, 0f };
        gd.setCornerRadii(radius);
		linearLayout.setBackgroundDrawable(gd);
		addView(linearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout secondLayout = new LinearLayout(context);
		secondLayout.setOrientation(LinearLayout.HORIZONTAL);
		secondLayout.setGravity(Gravity.CENTER_VERTICAL);
		// A two-color vertical gradient for the bar, with the same corner shape as the outer
		// panel.
		gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0xff74cb4e,0xff3aae08});
        radius = new float[] { 10f, 10f, 10f, 10f, 0f, 0f, 0f, 0f };
        gd.setCornerRadii(radius);
		secondLayout.setBackgroundDrawable(gd);
		searchBar = new LinearLayout(context);
		searchBar.setOrientation(LinearLayout.HORIZONTAL);
		searchBar.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams searchBarParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins of 30, 11, 20 and 11 dp (left, top, right, bottom), converted to pixels by
		// AppUtils.dpToPx.
		searchBarParam.setMargins(AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 11), AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 11));
		secondLayout.addView(searchBar, searchBarParam);
		linearLayout.addView(secondLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A 0×0 view that can take focus in touch mode, placed ahead of the text field in the bar.
		View view = new View(context);
		view.setFocusableInTouchMode(true);
		searchBar.addView(view, new LinearLayout.LayoutParams(0, 0));
		final EditText searchText = new EditText(context);
		searchText.setTextSize(15);
		searchText.setTextColor(0xff313131);
		searchText.setSingleLine();
		searchText.setHint("请输入关键字");
		searchText.setHintTextColor(0xff919191);
		searchText.setPadding(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 10),
				AppUtils.dpToPx(context, 5));
		searchText.setGravity(Gravity.CENTER_VERTICAL);
		Drawable editTextBg = AppUtils
				.createStateDrawable(context, 0xffeceff6, 0xffeceff6);
		searchText.setBackgroundDrawable(editTextBg);
		LinearLayout.LayoutParams searchTextParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the text field take the width that remains after the icon and its 30 dp
		// left margin.
		searchTextParams.weight =(float) 1;
		searchTextParams.gravity = Gravity.CENTER_VERTICAL;
		searchBar.addView(searchText,searchTextParams);
		ImageView imageView = new ImageView(context);
		imageView
				.setImageDrawable(BitmapDrawables.getDrawable(context, 48));
		imageView.setOnClickListener(new SearchClickListener(this,searchText));
		LinearLayout.LayoutParams searchLinearLayout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		searchLinearLayout.leftMargin = AppUtils.dpToPx(context, 30);
		searchLinearLayout.rightMargin = AppUtils.dpToPx(context, 0);
		searchBar.addView(imageView, searchLinearLayout);
		// A type 9 result list, with this panel as its FinishCallback.
		resultList = new SearchListView(context, this, 9);
		linearLayout.addView(resultList, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * True from search() until onFinished, which the SearchThread calls through onSearchResult.
	 */
	private boolean searching;

	@Override
	public void onFinished() {
		searching = false;
	}

	/**
	 * Passes the key to the result list only when no search is running; otherwise it shows a toast
	 * and drops the key.
	 */
	public void search(String key) {
		if (!searching) {
			searching = true;
			resultList.setKeyword(key);
		} else {
			Toast.makeText(context, "正在请求，请稍后", Toast.LENGTH_LONG).show();
		}
	}
}
