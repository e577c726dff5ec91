/*
 * Declares callbacks for click state changes, downloads with their index and total, sharing and
 * exiting.
 */
package cn.com.lw.km.inter;

public interface JavaInterCallback {

	void updateClickState(int state, int tag, int viewTag);
	void download(String url, int type, String filename, int bpId, String dirName, int index, int total);
	void share(String parint, String parurl);
	void exit();

}
