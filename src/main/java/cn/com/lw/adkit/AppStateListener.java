package cn.com.lw.adkit;

public interface AppStateListener {

	public abstract void onInstalled(AdBody app);

	public abstract void onRemoved(AdBody app);

	public abstract void onUpdated(AdBody app);

	public abstract int getId();

}
