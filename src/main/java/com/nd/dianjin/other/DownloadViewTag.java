/*
 * Tag holding the download URL and title a view follows; both stay null until set.
 */
package com.nd.dianjin.other;

/**
 * 注册到下载广播接收器的View的标记: 关注的下载地址与所属界面
 */
public class DownloadViewTag {
	private String url;
	private String title;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
