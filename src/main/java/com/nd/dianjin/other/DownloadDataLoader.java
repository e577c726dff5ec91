/*
 * Runnable that initialises the shared download list manager and then, only if a context was
 * given, refreshes its data from that context.
 */
package com.nd.dianjin.other;

import android.content.Context;

class DownloadDataLoader implements Runnable {

    private final Context context;

    DownloadDataLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        DownloadListDataManager.getInstance().initDownloadListDataManager();
        if (this.context != null) {
            DownloadListDataManager.getInstance().updateDownloadData(this.context);
        }
    }
}
