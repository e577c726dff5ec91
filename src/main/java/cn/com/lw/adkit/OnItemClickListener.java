package cn.com.lw.adkit;

/**
 * 点击截图条中的第 index 张时打开大图浏览。
 */
public interface OnItemClickListener {
	public void showGallery(int index);
}
