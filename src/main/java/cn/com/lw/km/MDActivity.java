package cn.com.lw.km;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.drasator.util.AdItem;
import cn.com.drasator.util.ApiClient;
import cn.com.drasator.util.AppUtils;
import cn.com.drasator.util.Config;
import cn.com.drasator.util.CountdownListener;
import cn.com.drasator.util.CountdownTimer;
import cn.com.drasator.util.ImageListAdapter;
import cn.com.drasator.util.PageSource;
import cn.com.lw.km.bitmap.FileBitmapLoader;
import cn.com.lw.km.bitmap.IconBitmaps;
import cn.com.lw.km.download.AssetDownloader;
import cn.com.lw.km.view.ImageGallery;
import cn.com.lw.km.view.LoadMoreListView;

/**
 * 广告详细页: 标题, 倒计时后出现的关闭按钮, 截图, 推荐列表(分页)
 * 应用在清单中声明它的子类
 */
public class MDActivity extends Activity implements CountdownListener, PageSource {
	static final String EXTRA_ORDER = "screenOrder", EXTRA_ITEM = "item";
	/** 关闭按钮出现前的秒数 */
	static final int COUNTDOWN = 3;
	AdItem item;
	ImageGallery gallery;
	LoadMoreListView listView;
	TextView countdownText;
	ImageView closeButton;
	final List<AdItem> items = new ArrayList<AdItem>();
	int page = 0;
	boolean more = true;

	/**
	 * 打开应用清单中MDActivity的子类
	 * @param screenOrder 1横屏 0竖屏
	 * @param data AdItem.serialize()
	 */
	public static void start(Context context, int screenOrder, String data) {
		Intent intent = new Intent().putExtra(EXTRA_ORDER, screenOrder).putExtra(EXTRA_ITEM, data);
		try {
			for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES).activities) {
				// Passing false loads the class without running its static initialisers. If
				// several activities match, the last one in the manifest list is used.
				if (MDActivity.class.isAssignableFrom(Class.forName(info.name, false, MDActivity.class.getClassLoader())))
					intent.setClassName(context, info.name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A context that is not an Activity needs NEW_TASK to start an activity.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than 1, including a missing extra, gives portrait.
		setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORDER, 0) == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			// A missing or unparsable item closes the page before any view is built.
			item = AdItem.parse(getIntent().getStringExtra(EXTRA_ITEM));
		} catch (Exception e) {
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setText(item.title);
		// Zero width with weight 1 lets the title fill whatever space the countdown and close
		// button leave.
		bar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		countdownText = new TextView(this);
		countdownText.setText(String.valueOf(COUNTDOWN));
		bar.addView(countdownText);
		closeButton = new ImageView(this);
		closeButton.setImageDrawable(IconBitmaps.loadDrawable(this, "CloseBitmapWeb1_Key"));
		// The button stays hidden until onTick reports zero.
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(closeButton);
		root.addView(bar);
		gallery = new ImageGallery(this, AppUtils.dipToPx(this, 160));
		gallery.setBitmaps(IconBitmaps.loadBitmap(this, "WhiteSpotBitmap_Key"), IconBitmaps.loadBitmap(this, "BlueSpotBitmap_Key"));
		root.addView(gallery, LayoutParams.MATCH_PARENT, AppUtils.dipToPx(this, 180));
		listView = new LoadMoreListView(this, this);
		listView.addFooter();
		listView.setAdapter(new ImageListAdapter(this, items, listView));
		root.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		new CountdownTimer(COUNTDOWN, this).start();
		// Screenshots load on their own thread while the first page of recommendations starts at
		// once.
		loadShots();
		listView.startLoading();
	}

	/**
	 * 截图: 按广告id查询的列表, 图片存在广告目录下
	 */
	private void loadShots() {
		// rootDir is joined directly to the position, with no separator added here.
		final String dir = Environment.getExternalStorageDirectory() + "/" + Config.rootDir + item.position;
		new Thread() {
			public void run() {
				AdItem[] shots = ApiClient.getInstance(MDActivity.this).fetchListByQuery(Config.appKey, 2, String.valueOf(item.position));
				final List<Drawable> images = new ArrayList<Drawable>();
				for (int i = 0; shots != null && i < shots.length; i++) {
					// The local name is the last URL segment, so shots with the same file name
					// share one file. fetch then skips the download.
					File file = new File(dir, shots[i].iconUrl.substring(shots[i].iconUrl.lastIndexOf("/") + 1));
					AssetDownloader.getInstance().fetch(MDActivity.this, shots[i].iconUrl, file);
					Drawable image = FileBitmapLoader.loadDrawable(MDActivity.this, file.getPath());
					// A failed download or decode falls back to the empty bitmap, so the gallery
					// always gets one image per shot.
					images.add(image != null ? image : IconBitmaps.loadDrawable(MDActivity.this, "EmptyBitmap_Key"));
				}
				runOnUiThread(new Runnable() {
					public void run() {
						gallery.setItems(images);
					}
				});
			}
		}.start();
	}

	public void onTick(final int remaining) {
		runOnUiThread(new Runnable() {
			public void run() {
				// At zero or below, the number is cleared and the close button appears.
				countdownText.setText(remaining > 0 ? String.valueOf(remaining) : "");
				if (remaining <= 0)
					closeButton.setVisibility(View.VISIBLE);
			}
		});
	}

	public boolean hasMore() {
		return more;
	}

	/**
	 * 载入下一页推荐; 失败时页数不变, 可再点
	 */
	public void loadMore() {
		final int next = page + 1;
		new Thread() {
			public void run() {
				final AdItem[] found = ApiClient.getInstance(MDActivity.this).fetchListPage(Config.appKey, 4, null, next);
				runOnUiThread(new Runnable() {
					public void run() {
						if (found != null) {
							page = next;
							// An empty page sets more to false, which stops further paging.
							more = found.length > 0;
							items.addAll(Arrays.asList(found));
						}
						// These run on failure too, so the loading state always ends.
						listView.refresh();
						listView.stopLoading();
					}
				});
			}
		}.start();
	}
}
