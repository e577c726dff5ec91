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
	private void download(String assetUrl, int position_long, Handler h1, File target) {
		AssetDownloader.getInstance().download(this.context, assetUrl, position_long, new IconDownloadCallback(this, h1), target);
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
		Object localObject = null;
		if (position < this.items.size()) {
			localObject = this.items.get(position);
		}
		return localObject;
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
		AppRowView img_view;
		if (convertView == null) {
			img_view = new AppRowView(this.context);
		} else {
			img_view = (AppRowView) convertView;
		}
		ConfigItem item_entry = (ConfigItem) this.items.get(position);
		int position_long = item_entry.position;
		img_view.setTag(position_long);
		// 设置字段
		img_view.setUrl(item_entry.url);
		img_view.setStartTime(item_entry.startTime);
		img_view.setVersion(item_entry.version);
		img_view.setBufferSize(item_entry.bufferSize);
		img_view.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
		// 图标缓存在外部存储中，不存在时才下载
		String icon_file_name = item_entry.iconUrl.substring(item_entry.iconUrl.lastIndexOf("/") + 1) + "";
		String iconFileDir = Config.iconDir + position_long;
		iconFileDir = Environment.getExternalStorageDirectory() + "" + iconFileDir + "";
		File target = AppUtils.getOrCreateFile(this.context, iconFileDir, icon_file_name);
		if (target.exists()) {
			Drawable drawable = FileBitmapLoader.loadDrawable(this.context, target.getAbsolutePath());
			if (drawable != null) {
				img_view.setIcon(drawable);
			}
		} else {
			img_view.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			if (!isPending(item_entry.iconUrl)) {
				pendingUrls.add(item_entry.iconUrl);
				download(item_entry.iconUrl, position_long, new Handler(), target);
			}
		}
		return img_view;
	}
}
