package cn.com.drasator.util;

/**
 * 分页列表的数据源
 * 
 */
public interface PageSource {
	/** 是否还有下一页 */
	boolean hasMore();

	/** 载入下一页 */
	void loadMore();
}
