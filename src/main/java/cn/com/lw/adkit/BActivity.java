package cn.com.lw.adkit;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lw.adk.c.BitmapDrawables;
import cn.com.lw.adk.pager.PageChangeListener;

import java.util.ArrayList;

/**
 * 应用推荐列表页：页签为软件、游戏、酷搜、精品（带横幅）以及服务器给出的各频道网页；右上角是搜索。
 */
public class BActivity extends Activity implements View.OnClickListener, PageChangeListener, AdExtraCallback {
	/**
	 * Set in onCreate and cleared in onDestroy. SpriteWindow.handleTap reads it to choose between
	 * opening the list page and finishing it.
	 */
	private static Activity current;
	private PagerView pagerView;
	private LinearLayout tabBar;

	public static Activity getCurrent() {
		return current;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		current = this;
		// 列表页也可能在进程重建后直接打开
		KAM.findActivities(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(this);
		header.setBackgroundColor(0xff3aae08);
		header.setGravity(Gravity.CENTER_VERTICAL);
		tabBar = new LinearLayout(this);
		header.addView(tabBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		ImageView search = new ImageView(this);
		search.setImageDrawable(BitmapDrawables.getDrawable(this, 48));
		search.setOnClickListener(new SearchButtonListener(this));
		header.addView(search);
		root.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The page order here is the tab order: addPage tags each tab with the index its page will
		// get in this list.
		ArrayList pages = new ArrayList();
		addPage(pages, "软件", new AppListView(this, 0, this));
		addPage(pages, "游戏", new AppListView(this, 1, this));
		addPage(pages, "酷搜", new AppListView(this, 5, this));
		addPage(pages, "精品", new BannerLayout(this, this));
		// When this is null, only the four fixed pages are shown.
		AutoNavigation[] channels = AppUtils.loadChannelRecords(this);
		for (int i = 0; channels != null && i < channels.length; i++) {
			BrowserView browser = new BrowserView(this);
			browser.loadUrl(channels[i].url1);
			addPage(pages, channels[i].name, browser);
		}
		pagerView = new PagerView(this, null, false, pages, 0);
		pagerView.setPageListener(this);
		root.addView(pagerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		setContentView(root);
		// Colours the tabs for the starting page 0, because tab colours change only in
		// onPageChanged.
		onPageChanged(0);
	}

	private void addPage(ArrayList pages, String title, View page) {
		TextView tab = new TextView(this);
		tab.setText(title);
		tab.setTextSize(16);
		tab.setGravity(Gravity.CENTER);
		int padding = AppUtils.dpToPx(this, 8);
		tab.setPadding(padding, padding, padding, padding);
		// This is read before pages.add, so the tag equals the page's index, which onClick passes
		// to the pager.
		tab.setTag(Integer.valueOf(pages.size()));
		tab.setOnClickListener(this);
		tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		pages.add(page);
	}

	public void onClick(View tab) {
		pagerView.setCurrentItem(((Integer) tab.getTag()).intValue());
	}

	public void onPageChanged(int index) {
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			((TextView) tabBar.getChildAt(i)).setTextColor(i == index ? 0xffffffff : 0xffc6e8b8);
		}
	}

	/** 搜索按钮：弹出搜索框 */
	void onSearchClick(String title) {
		openDialog(new SearchPanel(this));
	}

	/** 点击横幅：弹出该横幅关键字的应用列表 */
	public void onEvent(AdExtra banner) {
		LoadingView view = new LoadingView(this);
		openDialog(view);
		view.showBanner(banner);
	}

	private void openDialog(View content) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that the next sprite tap opens a new list page instead of trying to finish
		// this one.
		current = null;
		// 列表与搜索的适配器（详情页的 4 由详情页自己移除）
		for (int id = 0; id <= 6; id++) {
			// Ids 0 through 6 are removed, except 4.
			if (id != 4)
				ListenerRegistry.removeById(id);
		}
	}
}
