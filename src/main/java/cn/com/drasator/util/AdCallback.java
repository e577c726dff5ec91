package cn.com.drasator.util;

/**
 * 分页列表的数据源
 * 
 */
public interface AdCallback {
	/** 是否还有下一页 */
	boolean isReady();

	/** 载入下一页 */
	void onComplete();
}
