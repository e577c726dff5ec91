package cn.com.lw.adkit;

public interface PagedSource {

	int getLoadedCount();

	int getTotalCount();

	void loadPage(int startIndex);
}
