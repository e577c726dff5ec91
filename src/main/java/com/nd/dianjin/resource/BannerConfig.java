/*
 * Mutable colour settings for an offer banner, held as ARGB ints with defaults, plus an optional
 * banner style.
 */
package com.nd.dianjin.resource;

import com.nd.dianjin.OfferBanner.OfferBannerStyle;

/**
 * Banner的配色; 设了风格时用风格的背景图
 */
public class BannerConfig {

	/**
	 * Every default here has alpha 0xff, so the colours are fully opaque unless a setter supplies
	 * another alpha.
	 */
	private int overlayColor = 0xff6eadd8;
	private int backgroundColor = 0xff1673b1;
	private int nameColor = 0xffffffff;
	private int detailColor = 0xffffff66;
	private int rewardColor = 0xff66ccff;
	/**
	 * Stays null until setBannerStyle is called.
	 */
	private OfferBannerStyle bannerStyle;

	public void setOverlayColor(int overlayColor) {
		this.overlayColor = overlayColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getNameColor() {
		return nameColor;
	}

	public void setNameColor(int nameColor) {
		this.nameColor = nameColor;
	}

	public int getDetailColor() {
		return detailColor;
	}

	public void setDetailColor(int detailColor) {
		this.detailColor = detailColor;
	}

	public int getRewardColor() {
		return rewardColor;
	}

	public void setRewardColor(int rewardColor) {
		this.rewardColor = rewardColor;
	}

	public OfferBannerStyle getBannerStyle() {
		return bannerStyle;
	}

	public void setBannerStyle(OfferBannerStyle bannerStyle) {
		this.bannerStyle = bannerStyle;
	}
}
