/*
 * Turns a DownloadTask's callbacks into Downloader actions: progress becomes a type 0 broadcast,
 * preparation is saved as downloading, and the end of a task either completes it, discards it or
 * pauses it after an error.
 */
package com.nd.dianjin.other;

import android.widget.Toast;

/**
 * 下载事件的监听器实现，将下载事件转为广播并触发相应的操作
 * 
 */
class DownloaderListener implements DownloadListener {

    final Downloader downloader;
    
    DownloaderListener(Downloader aDownloader) {
        downloader = aDownloader;
    }
    
    @Override
    public void onProgress(DownloadTask task) {
        downloader.broadcastState(0, task);
    }

    @Override
    public void onPrepared(DownloadTask task) {
        DownloadCommands.markDownloading (downloader.context,
                task.getUrl(), task.getName());
    }

    @Override
    public void onFinished(DownloadTask task, int errorCode) {
        
        // A non-zero code is broadcast as type 99. Code 4 (file exists) only drops the task; any
        // other code shows a toast and moves the task to the paused list, where it can be resumed.
        if (errorCode != 0) {
            downloader.sendStateBroadcast(
                    99, task, errorCode);
            
            // 4: file already exists
            if (4 ==
                errorCode) {
                downloader.discardTask(task);
                downloader.verifyFile(task, true);
            } else {
                String errorMessage;
                // 1: not enough storage
                if (1 ==
                    errorCode) {
                    // Only low storage (1) gets its own text; every other code shows the generic
                    // download-failed text (7), prefixed with the task name when there is one.
                    errorMessage = DownloadTask.getErrorMessage(downloader.context, errorCode);
                } else {
                    errorMessage = DownloadTask.getErrorMessage(downloader.context, 7);
                    if (task.getName() != null) {
                        errorMessage = task.getName() + " " + errorMessage;
                    }
                }
                
                Toast.makeText(downloader.context, errorMessage, Toast.LENGTH_LONG).show();
                downloader.pauseTaskInternal(task);
                
            }
        } else {
            downloader.verifyFile(task, false);
            downloader.onTaskCompleted(task);
        }
    
    }
}
