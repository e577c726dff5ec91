/*
 * Polls the owning DownloadThread once a second, sending status 1 each time until its finished
 * flag is set or the thread is interrupted.
 */
package com.nd.dianjin.other;

/**
 * 下载中每秒更新一次通知栏进度
 */
class ProgressUpdater extends Thread {

	final DownloadThread owner;

	ProgressUpdater(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		while (!owner.finished) {
			owner.sendStatus(1);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
