/*
 * Shows a list of AdItem objects as AppRowView rows, each tagged with the item's position value so
 * the row can be found again later. getView loads a row's icon from a file under external storage
 * if that file exists. Otherwise it shows the default app icon and starts one download per file
 * path, remembered in pendingUrls. When a download ends, IconDownloadCallback posts an
 * ImageLoadTask that finds the row by its tag and sets the icon.
 */
package cn.com.drasator.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.com.lw.km.ad.AppRowView;
import cn.com.lw.km.bitmap.FileBitmapLoader;
import cn.com.lw.km.download.AssetDownloader;

public class ImageListAdapter extends BaseAdapter {
	Context context;
	private List items;
	ListView listView;
	/**
	 * Holds the absolute paths of icon files whose download has started. isPending checks this
	 * list, so redrawing a row does not start a second download.
	 */
	ArrayList pendingUrls = new ArrayList();
	private Handler handler = new Handler();

	/**
	 * 初始化
	 */
	public ImageListAdapter(Context context, List items, ListView listView) {
		this.context = context;
		this.items = items;
		this.listView = listView;
	}

	/**
	 * 下载文件
	 */
	private void download(String assetUrl, int adId, Handler handler, File target) {
		AssetDownloader.getInstance().download(this.context, assetUrl, adId, new IconDownloadCallback(this, handler), target);
	}

	public boolean isPending(String url) {
		if (pendingUrls.size() > 0) {
			for (int i = 0; i < pendingUrls.size(); i++) {
				if (url.equals(pendingUrls.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 当前列表数据的大小
	 **/
	@Override
	public int getCount() {
		return this.items.size();
	}

	/**
	 * 返回列表中某个位置的数据
	 **/
	@Override
	public Object getItem(int position) {
		Object item = null;
		// A position at or beyond the end returns null instead of throwing.
		if (position < this.items.size()) {
			item = this.items.get(position);
		}
		return item;
	}

	/**
	 * 返回列表中某个ID的序号
	 **/
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 适配器的关键方法，布局的转换都在这里面处理
	 **/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppRowView row;
		if (convertView == null) {
			row = new AppRowView(this.context);
		} else {
			row = (AppRowView) convertView;
		}
		AdItem item = (AdItem) this.items.get(position);
		int adId = item.position;
		// A recycled row gets the new item's tag, so a late icon for the old item no longer finds
		// this row.
		row.setTag(adId);
		// 设置字段
		row.setUrl(item.url);
		row.setStartTime(item.startTime);
		row.setVersion(item.version);
		row.setBufferSize(item.bufferSize);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		// 图标缓存在外部存储中，不存在时才下载
		String iconFileName = item.iconUrl.substring(item.iconUrl.lastIndexOf("/") + 1);
		String iconFileDir = Config.iconDir + adId;
		iconFileDir = Environment.getExternalStorageDirectory() + iconFileDir;
		File target = AppUtils.getOrCreateFile(this.context, iconFileDir, iconFileName);
		if (target.exists()) {
			Drawable drawable = FileBitmapLoader.loadDrawable(this.context, target.getAbsolutePath());
			if (drawable != null) {
				row.setIcon(drawable);
			}
		} else {
			row.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			if (!isPending(target.getAbsolutePath())) {
				pendingUrls.add(target.getAbsolutePath());
				// new Handler() is bound to the thread calling getView, which for a ListView is
				// the UI thread, so the icon is set on that thread.
				download(item.iconUrl, adId, new Handler(), target);
			}
		}
		return row;
	}
}
