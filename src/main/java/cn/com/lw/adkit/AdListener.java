package cn.com.lw.adkit;

public interface AdListener {
	public void onAdsLoaded(AdBody[] body, int vtype, boolean vbool);
}
