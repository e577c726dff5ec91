/*
 * Relays DownloadThread status messages to DownloadManager on the thread that owns this handler.
 * Code 1 refreshes the progress notification and code 2 finishes the download; other codes and
 * messages without an object go to the base Handler.
 */
package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler{
    final DownloadManager manager;
    DownloadHandler(DownloadManager manager){
        this.manager=manager;
    }
    @Override
    public void handleMessage(Message msg) {
        // A null obj never reaches the manager methods, which cast and dereference it.
        if(msg.obj!=null)
        {
            switch (msg.what) {
            case 1:
                manager.updateNotification((DownloadItem) msg.obj);
                break;
            case 2:
                manager.onDownloadComplete((DownloadItem) msg.obj);
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
        else
        {
            super.handleMessage(msg);
        }
    }

}
