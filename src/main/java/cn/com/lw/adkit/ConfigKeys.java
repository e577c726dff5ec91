package cn.com.lw.adkit;

import cn.com.lw.adk.c.Codec;

public class ConfigKeys {
	public static final String setting01 = Codec.decode("");
	public static final String setting02 = Codec.decode("");
	public static final String setting03 = Codec.decode("");
	public static final String setting04 = Codec.decode("");
	public static final String setting05 = Codec.decode("");
	public static final String setting06 = Codec.decode("");
	public static final String setting07 = Codec.decode("");
	public static final String setting08 = Codec.decode("");
	public static final String setting09 = Codec.decode("");
	public static final String setting10 = Codec.decode("");
	public static final String setting11 = Codec.decode("");
	public static final String setting12 = Codec.decode("");
	public static final String setting13 = Codec.decode("");
	public static final String setting14 = Codec.decode("");
	public static final String setting15 = Codec.decode("");
	public static final String setting16 = Codec.decode("");
	public static final String setting17 = Codec.decode("");
	public static final String setting18 = Codec.decode("");
	public static final String setting19 = Codec.decode("");
	public static final String setting20 = Codec.decode("");
	public static final String setting21 = Codec.decode("");
	public static final String setting22 = Codec.decode("");
	public static final String setting23 = Codec.decode("");
	public static final String setting24 = Codec.decode("");
	public static final String setting25 = Codec.decode("");
	public static final String setting26 = Codec.decode("");
	public static final String setting27 = Codec.decode("");
	public static final String setting28 = Codec.decode("");
	public static final String setting29 = Codec.decode("");
	public static final String setting30 = Codec.decode("");
	public static final String setting31 = Codec.decode("");
	public static final String setting32 = Codec.decode("");
	public static final String setting33 = Codec.decode("");
	public static final String setting34 = Codec.decode("");
	public static final String setting35 = Codec.decode("");
	public static final String setting36 = Codec.decode("");
	public static final String setting37 = Codec.decode("");
	public static final String setting38 = Codec.decode("");
	public static final String setting39 = Codec.decode("");
	public static final String setting40 = Codec.decode("");
	public static final String setting41 = Codec.decode("");
	public static final String setting42 = Codec.decode("");
	public static final String setting43 = Codec.decode("");
	public static final String setting44 = Codec.decode("");
	public static final String setting45 = Codec.decode("");
	public static final String setting46 = Codec.decode("");
	public static final String setting47 = Codec.decode("");
	public static final String setting48 = Codec.decode("");
	public static final String setting49 = Codec.decode("");
	public static final String setting50 = Codec.decode("");
	public static final String setting51 = Codec.decode("");
	public static final String setting52 = Codec.decode("");
	public static final String setting53 = Codec.decode("");
	public static final String setting54 = Codec.decode("");
	/** 组件在存储卡上的目录 */
	public static final String appDir = "kuguo/";
	/** 动画帧的子目录与后缀 */
	public static final String animDir = "anim";
	public static final String imageExt = ".png";
	public static final String baseDirName = appDir;
	public static final String imageDirName = animDir;
	public static final String imageFileSuffix = imageExt;
	/** 横幅图片的目录（即 AppUtils.getDirByType(2)）与后缀 */
	public static final String cacheDir = appDir + "cache/";
	public static final String fileSuffix = ".dat";
}
