/*
 * Callbacks for an ad's download and install progress; getId serves as the listener's key in
 * ListenerRegistry.
 */
package cn.com.lw.adkit;

public interface AppStateListener {

	public abstract void onDownloadStarted(AdBody app);

	public abstract void onDownloaded(AdBody app);

	public abstract void onInstalled(AdBody app);

	public abstract int getId();

}
