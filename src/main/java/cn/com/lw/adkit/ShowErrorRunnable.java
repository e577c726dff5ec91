/*
 * Shows the owner's error toast on the handler thread; it acts only when the bodies array it
 * carries is null.
 */
package cn.com.lw.adkit;

class ShowErrorRunnable implements Runnable {
	final AppListView owner;
	final AdBody[] bodies;
	final int code;

	ShowErrorRunnable(AppListView owner, AdBody[] bodies, int code) {
		this.owner = owner;
		this.bodies = bodies;
		this.code = code;
	}

	public void run() {
		if (bodies == null) {
			owner.showError(code);
		}
	}
}
