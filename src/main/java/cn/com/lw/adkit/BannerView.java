/*
 * Shows a horizontally paged banner strip whose images come from a local cache or are downloaded
 * on first use. refresh starts a BannerLoadThread only once per view. buildBanners then reads the
 * banners array, sizes a container to a density-dependent height, and places one image view per
 * banner in a BannerPager, with a page indicator laid over the bottom. Downloads report through
 * handler, an ImageLoadHandler bound to this view. Clicks on the images and on the pager go to
 * BannerClickListener.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.lw.adk.pager.BannerPager;
import cn.com.lw.adk.pager.ViewListAdapter;
import cn.com.lw.adk.pager.PageIndicator;
import cn.com.lw.adk.download.DownloadTask;
import cn.com.lw.adk.c.BitmapDrawables;
import cn.com.lw.adk.c.BitmapLoader;

import java.io.File;
import java.util.ArrayList;

public class BannerView extends FrameLayout implements Refreshable {

	private ImageView imageView;
	AdExtra[] banners;
	ArrayList imageViews;
	Context context;
	private FrameLayout container;
	private boolean firstLoad = true;
	BannerLayout layout;
	Handler handler = new ImageLoadHandler(this);
	private BannerPager pager;
	AdExtraCallback callback;

	public BannerView(Context context, AdExtraCallback callback,
			BannerLayout layout) {
		super(context);

		this.context = context;
		this.layout = layout;
		this.callback = callback;
	}

	/**
	 * Reads banners, so it depends on that array having been set. With a null array the container
	 * is still added but stays hidden, and no pager is created, so attachTo then does nothing.
	 */
	final void buildBanners() {

		container = new FrameLayout(context);
		container.setVisibility(View.GONE);
		int dpi = AppUtils.getScreenDensityDpi(context);
		int bannerHeight = 0;
		// Height in pixels for the common densities; any other density is scaled from the 320 dpi
		// value, so 480 dpi gives 480*285/320 = 427 after integer division.
		if (dpi == 120) {
			bannerHeight = 95;
		} else if (dpi == 160) {
			bannerHeight = 127;
		} else if (dpi == 240) {
			bannerHeight = 190;
		} else if (dpi == 320) {
			bannerHeight = 285;
		} else {
			bannerHeight = dpi * 285 / 320;
		}

		this.addView(container, LayoutParams.FILL_PARENT, bannerHeight);

		if (banners != null && banners.length >= 1) {
			container.setVisibility(View.VISIBLE);
		}

		if (banners != null) {
			imageViews = new ArrayList();
			for (int i = 0; i < banners.length; i++) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(i);
				imageView.setBackgroundColor(0xff000000);

				Drawable tileBitmap = BitmapDrawables.getDrawable(context, 49);

				String status = Environment.getExternalStorageState();
				// The cache lookup needs both an image URL and mounted external storage; otherwise
				// the placeholder drawable stays in place.
				if (banners[i].imageUrl != null
						&& Environment.MEDIA_MOUNTED.equals(status)) {

					String folder = Environment.getExternalStorageDirectory()
							+ "/" + ConfigKeys.cacheDir
							+ banners[i].id;
					String imgName = AppUtils.getFileNameNoExt(banners[i].imageUrl);

					String file = folder + "/" + imgName
									+ ConfigKeys.fileSuffix;

					File f = new File(file);
					// A cached file is loaded straight away. A missing one starts a download, and
					// the placeholder stays until the handler reacts.
					if (f.exists()) {
						tileBitmap = BitmapLoader.loadDrawable(context,
								file);
					} else {
						DownloadListener downloadCallback = new DownloadListener(
								context, null, handler);
						
						String fileName = AppUtils.getFileNameNoExt(banners[i].imageUrl)
								+ ConfigKeys.fileSuffix;
		
						DownloadTask task = new DownloadTask(
								banners[i].imageUrl,
								AppUtils.getDownloadFile(context, fileName, banners[i].id, 2),
								0);
						// The task tag carries the banner index, the same value that was set as
						// this image view's tag.
						task.setTag(Integer.valueOf(i));
						NetworkHelper.download(context, task,
								downloadCallback);
					}
				}

				imageView.setImageDrawable(tileBitmap);
				imageViews.add(imageView);
				imageView.setOnClickListener(new BannerClickListener(this));
			}
			pager = new BannerPager(context, imageViews.size());
			ViewListAdapter adapter = new ViewListAdapter(imageViews);
			pager.setAdapter(adapter);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			container.addView(pager, params);
			PageIndicator indicator = new PageIndicator(context);
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			LinearLayout lin = new LinearLayout(context);
			lin.setBackgroundColor(0x77000000);
			lin.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params2.gravity = Gravity.CENTER;
			params2.topMargin = AppUtils.dpToPx(context, 3);
			params2.bottomMargin = AppUtils.dpToPx(context, 3);
			lin.addView(indicator, params2);
			container.addView(lin, params1);
			pager.setIndicator(indicator);
			pager.setOnItemClickListener(new BannerClickListener(this));
			// Auto-scrolling starts only when there are two or more pages.
			if (imageViews.size() > 1) {
				pager.startAutoScroll();
			}
		}
	}

	@Override
	public void refresh() {
		// The firstLoad guard starts the loading thread on the first refresh only; later calls do
		// nothing.
		if (firstLoad) {
			firstLoad = false;
			new BannerLoadThread(this).start();
		}
	}

	public void attachTo(ViewGroup host) {
		// pager exists only after buildBanners has run with a non-null array.
		if (this.pager != null) {
			this.pager.attachTo(host);
		}
	}
}
