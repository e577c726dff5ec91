/*
 * Holds the image file names and accent color the offer wall is drawn with, filled in as one set
 * by applyStyle. Each of the four theme methods (blue, brown, pink and orange) assigns all 22
 * fields, so switching styles leaves nothing from the previous one. Until a style that has a case
 * is applied, every name is null and the color is 0, which as an ARGB int is fully transparent.
 * Names ending in .9.png are Android nine-patch images, and progressStateFormat is a pattern with
 * one %s slot.
 */
package com.nd.dianjin.other;

import android.graphics.Color;

import com.nd.dianjin.DianJinPlatform;

public class OfferWallTheme {

    private String navbarImage; // 红包墙顶部导航条背景
    private String buttonClickImage;// 红包墙头部的赚赚按钮背景
    private String buttonImage;// 红包墙头部的赚赚按钮背景
    private String downloadManagerImage; // 下载管理bt背景
    private String downloadManagerClickImage; // 下载管理bt背景
    private String indicatorImage;// 红包墙indictor背景;
    /**
     * An ARGB int; Color.parseColor on a six-digit #rrggbb string and Color.rgb both set alpha to
     * 0xFF, so every theme color is opaque.
     */
    private int themeColor;
    /**
     * Normal and pressed action button pair; every theme gives the secondary pair below these same
     * two names.
     */
    private String actionButtonImage;
    private String actionButtonClickImage;
    private String secondaryButtonImage; // 该图片未使用
    private String secondaryButtonClickImage;// 该图片未使用
    /**
     * Normal and pressed common pair; in every theme except orange, the commonSecondary fields get
     * these same two names.
     */
    private String commonImage;
    private String commonPressImage;
    private String commonSecondaryImage;// 该图片未使用
    private String commonSecondaryPressImage;// 该图片未使用
    /**
     * Blue and pink both set dianjin_installed.9.png here; brown and orange each set a different
     * file.
     */
    private String installedImage;

   
    private String bigButtonBackground;// 大按钮背景
    private String bigButtonBackgroundClick;// 大按钮背景
    private String bigButtonDisabledBackground; // 大按钮背景(不可用状态显示)
    
    /**
     * Both app-detail names are identical across all four themes.
     */
    private String appDetailImage;
    private String appDetailClickImage;
    
    /**
     * Filling the %s with 3 in the blue theme yields dianjin_blue_progress_state3.png.
     */
    private String progressStateFormat;

    /**
     * Returns null until a style that has a case has been applied.
     */
    public String getProgressStateFormat() {
		return progressStateFormat;
	}

	/**
	 * No check is made that the pattern contains %s.
	 */
	public void setProgressStateFormat(String progressStateFormat) {
		this.progressStateFormat = progressStateFormat;
	}

	/**
	 * Switching on a null style throws NullPointerException; a style with no case below falls to
	 * default and leaves every field as it was.
	 */
	public void applyStyle(DianJinPlatform.OfferWallStyle style) {
        switch (style) {
            case BLUE:
                applyBlueTheme();
                break;
            case BROWN:
                applyBrownTheme();
                break;
            case PINK:
                applyPinkTheme();
                break;
            case ORANGE:
            	applyOrangeTheme();
                break;
            default:
                break;
        }
    }

    // 设置蓝色风格
    private void applyBlueTheme() {
        this.setNavbarImage("dianjin_navbar_blue.png");
        this.setButtonImage("dianjin_bt_blue.9.png");
        this.setButtonClickImage("dianjin_bt_blue_click.9.png");
        this.setDownloadManagerImage("dianjin_bt_download_manager_blue.png");
        this.setDownloadManagerClickImage("dianjin_bt_download_manager_blue_click.png");
        this.setIndicatorImage("dianjin_indicator_blue.png");
        
        this.setActionButtonImage("dianjin_button_blue.9.png");
        this.setActionButtonClickImage("dianjin_button_blue_click.9.png");
        // In this theme the secondary pair repeats the action button images, and commonSecondary
        // repeats common.
        this.setSecondaryButtonImage("dianjin_button_blue.9.png");
        this.setSecondaryButtonClickImage("dianjin_button_blue_click.9.png");
        this.setInstalledImage("dianjin_installed.9.png");
        this.setCommonImage("dianjin_common_blue.9.png");
        this.setCommonPressImage("dianjin_common_blue_press.9.png");
        this.setCommonSecondaryImage("dianjin_common_blue.9.png");
        this.setCommonSecondaryPressImage("dianjin_common_blue_press.9.png");

        this.setBigButtonBackground("big_button_background_blue.png");
        this.setBigButtonBackgroundClick("big_button_background_click_blue.png");
        // All four themes use this same disabled background.
        this.setBigButtonDisabledBackground("big_button_disenable_background.png");
        // #1f91f8 parses to 0xFF1F91F8; this is the only numeric value the blue theme sets.
        this.setThemeColor(Color.parseColor("#1f91f8"));
        
        this.setAppDetailImage("dianjin_app_detail.9.png");
        this.setAppDetailClickImage("dianjin_app_detail_click.9.png");
        // Each theme sets its progress pattern last; the order of these setters does not matter,
        // since each writes only its own field.
        this.setProgressStateFormat("dianjin_blue_progress_state%s.png");
    }

    // 设置褐色风格
    private void applyBrownTheme() {
        this.setNavbarImage("dianjin_navbar_brown.png");
        this.setButtonImage("dianjin_bt_brown.9.png");
        this.setButtonClickImage("dianjin_bt_brown_click.9.png");
        this.setDownloadManagerImage("dianjin_bt_download_manager_brown.png");
        this.setDownloadManagerClickImage("dianjin_bt_download_manager_brown_click.png");
        this.setIndicatorImage("dianjin_indicator_brown.png");
        
        this.setActionButtonImage("dianjin_button_brown.9.png");
        this.setActionButtonClickImage("dianjin_button_brown_click.9.png");
        this.setSecondaryButtonImage("dianjin_button_brown.9.png");
        this.setSecondaryButtonClickImage("dianjin_button_brown_click.9.png");
        // Brown takes its installed image from the shared dianjin_common_bt_press nine-patch.
        this.setInstalledImage("dianjin_common_bt_press.9.png");
        this.setCommonImage("dianjin_common_brown.9.png");
        this.setCommonPressImage("dianjin_common_brown_click.9.png");
        this.setCommonSecondaryImage("dianjin_common_brown.9.png");
        this.setCommonSecondaryPressImage("dianjin_common_brown_click.9.png");
        
        this.setBigButtonBackground("dianjin_big_button_background_brown.png");
        this.setBigButtonBackgroundClick("big_button_background_click_brown.png");
        this.setBigButtonDisabledBackground("big_button_disenable_background.png");

        // #bc7e2c parses to 0xFFBC7E2C.
        this.setThemeColor(Color.parseColor("#bc7e2c"));
        
        this.setAppDetailImage("dianjin_app_detail.9.png");
        this.setAppDetailClickImage("dianjin_app_detail_click.9.png");
        
        this.setProgressStateFormat("dianjin_brown_progress_state%s.png");
    }

    // 设置橙色风格
    private void applyOrangeTheme() {
        this.setNavbarImage("dianjin_navbar_orange.png");
        this.setButtonImage("dianjin_bt_orange.9.png");
        this.setButtonClickImage("dianjin_bt_orange_click.9.png");
        this.setDownloadManagerImage("dianjin_bt_download_manager_orange.png");
        this.setDownloadManagerClickImage("dianjin_bt_download_manager_orange_click.png");
        this.setIndicatorImage("dianjin_indicator_green.png");
        
        this.setActionButtonImage("dianjin_button_orange.9.png");
        this.setActionButtonClickImage("dianjin_button_orange_click.9.png");
        this.setSecondaryButtonImage("dianjin_button_orange.9.png");
        this.setSecondaryButtonClickImage("dianjin_button_orange_click.9.png");
        // Orange fills the installed and common slots from its own install_disable, install_normal
        // and install_press images instead of common_* names.
        this.setInstalledImage("dianjin_orange_install_disable.9.png");
        this.setCommonImage("dianjin_orange_install_normal.9.png");
        this.setCommonPressImage("dianjin_orange_install_press.9.png");
        this.setCommonSecondaryImage("dianjin_orange_install_normal.png");
        this.setCommonSecondaryPressImage("dianjin_orange_install_press.9.png");
        
        
        this.setBigButtonBackground("big_button_background_orange.png");
        this.setBigButtonBackgroundClick("big_button_background_click_orange.png");
        this.setBigButtonDisabledBackground("big_button_disenable_background.png");
        
        // Color.rgb packs red 116, green 175 and blue 37 with full alpha into 0xFF74AF25; this is
        // the only theme that does not use parseColor.
        this.setThemeColor(Color.rgb(116, 175, 37));
        
        
        this.setAppDetailImage("dianjin_app_detail.9.png");
        this.setAppDetailClickImage("dianjin_app_detail_click.9.png");
        
        this.setProgressStateFormat("dianjin_orange_progress_state%s.png");
    }
    
    // 设置粉色(rose红色)风格
    private void applyPinkTheme() {
        this.setNavbarImage("dianjin_navbar_pink.png");
        this.setButtonImage("dianjin_bt_pink.9.png");
        this.setButtonClickImage("dianjin_bt_pink_click.png");
        // Pink takes its download-manager and action button images from rosy-named files, while
        // the navbar, button, indicator and common images use pink names.
        this.setDownloadManagerImage("dianjin_bt_download_manager_rosy.png");
        this.setDownloadManagerClickImage("dianjin_bt_download_manager_rosy_click.png");
        this.setIndicatorImage("dianjin_indicator_pink.png");
        
        this.setActionButtonImage("dianjin_button_rosy.9.png");
        this.setActionButtonClickImage("dianjin_button_rosy_click.9.png");
        this.setSecondaryButtonImage("dianjin_button_rosy.9.png");
        this.setSecondaryButtonClickImage("dianjin_button_rosy_click.9.png");
        this.setInstalledImage("dianjin_installed.9.png");
        this.setCommonImage("dianjin_common_pink.9.png");
        this.setCommonPressImage("dianjin_common_pink_click.9.png");
        this.setCommonSecondaryImage("dianjin_common_pink.9.png");
        this.setCommonSecondaryPressImage("dianjin_common_pink_click.9.png");
        
        this.setBigButtonBackground("big_button_background_pink.png");
        this.setBigButtonBackgroundClick("big_button_background_click_pink.png");
        this.setBigButtonDisabledBackground("big_button_disenable_background.png");
        // #e45580 parses to 0xFFE45580.
        this.setThemeColor(Color.parseColor("#e45580"));
        
        this.setAppDetailImage("dianjin_app_detail.9.png");
        this.setAppDetailClickImage("dianjin_app_detail_click.9.png");
        this.setProgressStateFormat("dianjin_pink_progress_state%s.png");
    }

    public String getNavbarImage() {
        return navbarImage;
    }

    /**
     * Public setters let callers change single values after applyStyle, but the next applyStyle
     * call overwrites all of them.
     */
    public void setNavbarImage(String navbarImage) {
        this.navbarImage = navbarImage;
    }

    /**
     * @return the bigButtonBackgroundClick
     */
    public String getBigButtonBackgroundClick() {
        // Pressed half of the big button whose normal half getBigButtonBackground returns; both
        // change with each theme.
        return bigButtonBackgroundClick;
    }

    /**
     * @return the bigButtonBackground
     */
    public String getBigButtonBackground() {
        return bigButtonBackground;
    }

    public void setButtonClickImage(String buttonClickImage) {
        this.buttonClickImage = buttonClickImage;
    }

    public void setButtonImage(String buttonImage) {
        this.buttonImage = buttonImage;
    }

    public void setDownloadManagerImage(String downloadManagerImage) {
        this.downloadManagerImage = downloadManagerImage;
    }

    public void setDownloadManagerClickImage(String downloadManagerClickImage) {
        this.downloadManagerClickImage = downloadManagerClickImage;
    }

    /**
     * @return the indicatorImage
     */
    public String getIndicatorImage() {
        return indicatorImage;
    }

    /**
     * @param indicatorImage the indicatorImage to set
     */
    public void setIndicatorImage(String indicatorImage) {
        this.indicatorImage = indicatorImage;
    }

    /**
     * @return the themeColor
     */
    public int getThemeColor() {
        // Returns 0 until applyStyle has run with a style that has a case.
        return themeColor;
    }

    /**
     * @param themeColor the themeColor to set
     */
    public void setThemeColor(int themeColor) {
        // Stored as-is; a color set here lasts only until the next applyStyle.
        this.themeColor = themeColor;
    }

    /**
     * @return the actionButtonImage
     */
    public String getActionButtonImage() {
        // Normal state of the action button; getActionButtonClickImage returns the pressed state
        // set alongside it.
        return actionButtonImage;
    }

    /**
     * @param actionButtonImage the actionButtonImage to set
     */
    public void setActionButtonImage(String actionButtonImage) {
        this.actionButtonImage = actionButtonImage;
    }

    /**
     * @param secondaryButtonImage the secondaryButtonImage to set
     */
    public void setSecondaryButtonImage(String secondaryButtonImage) {
        this.secondaryButtonImage = secondaryButtonImage;
    }

    /**
     * @return the actionButtonClickImage
     */
    public String getActionButtonClickImage() {
        return actionButtonClickImage;
    }

    /**
     * @param actionButtonClickImage the actionButtonClickImage to set
     */
    public void setActionButtonClickImage(String actionButtonClickImage) {
        this.actionButtonClickImage = actionButtonClickImage;
    }

    /**
     * @param secondaryButtonClickImage the secondaryButtonClickImage to set
     */
    public void setSecondaryButtonClickImage(String secondaryButtonClickImage) {
        this.secondaryButtonClickImage = secondaryButtonClickImage;
    }

    /**
     * @return the commonImage
     */
    public String getCommonImage() {
        // Normal common image; every theme replaces it together with the pressed image from
        // getCommonPressImage.
        return commonImage;
    }

    /**
     * @return the commonPressImage
     */
    public String getCommonPressImage() {
        return commonPressImage;
    }

    /**
     * @param commonImage the commonImage to set
     */
    public void setCommonImage(String commonImage) {
        this.commonImage = commonImage;
    }

    /**
     * @param commonPressImage the commonPressImage to set
     */
    public void setCommonPressImage(String commonPressImage) {
        this.commonPressImage = commonPressImage;
    }

    /**
     * @param commonSecondaryImage the commonSecondaryImage to set
     */
    public void setCommonSecondaryImage(String commonSecondaryImage) {
        this.commonSecondaryImage = commonSecondaryImage;
    }

    /**
     * @param commonSecondaryPressImage the commonSecondaryPressImage to set
     */
    public void setCommonSecondaryPressImage(String commonSecondaryPressImage) {
        this.commonSecondaryPressImage = commonSecondaryPressImage;
    }

    /**
     * @return the installedImage
     */
    public String getInstalledImage() {
        // Returns the name set by the current theme, so blue and pink give the same file here.
        return installedImage;
    }

    /**
     * @param installedImage the installedImage to set
     */
    public void setInstalledImage(String installedImage) {
        this.installedImage = installedImage;
    }

    /**
     * @param bigButtonBackground the bigButtonBackground to set
     */
    public void setBigButtonBackground(String bigButtonBackground) {
        this.bigButtonBackground = bigButtonBackground;
    }

    /**
     * @param bigButtonBackgroundClick the bigButtonBackgroundClick to set
     */
    public void setBigButtonBackgroundClick(String bigButtonBackgroundClick) {
        this.bigButtonBackgroundClick = bigButtonBackgroundClick;
    }

    /**
     * @param bigButtonDisabledBackground the bigButtonDisabledBackground to set
     */
    public void setBigButtonDisabledBackground(String bigButtonDisabledBackground) {
        this.bigButtonDisabledBackground = bigButtonDisabledBackground;
    }

    /**
     * @return the appDetailImage
     */
    public String getAppDetailImage() {
        // Same name in every theme, so this value does not change with the style.
        return appDetailImage;
    }

    /**
     * @param appDetailImage the appDetailImage to set
     */
    public void setAppDetailImage(String appDetailImage) {
        this.appDetailImage = appDetailImage;
    }

    /**
     * @return the bigButtonDisabledBackground
     */
    public String getBigButtonDisabledBackground() {
        return bigButtonDisabledBackground;
    }

    /**
     * @return the appDetailClickImage
     */
    public String getAppDetailClickImage() {
        // Pressed app-detail image; identical in all four themes.
        return appDetailClickImage;
    }

    /**
     * @param appDetailClickImage the appDetailClickImage to set
     */
    public void setAppDetailClickImage(String appDetailClickImage) {
        // A value set here lasts only until the next applyStyle, which resets it to the shared
        // app-detail click name.
        this.appDetailClickImage = appDetailClickImage;
    }

}
