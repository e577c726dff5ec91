/*
 * Runnable posted with a delay by the clear-kind SpriteWindow; it fetches the download registry
 * for the app context, then launches the TaskDispatcher.
 */
package cn.com.lw.adkit;

import cn.com.lw.adk.download.DownloadRegistry;

class FramePreloadTask implements Runnable {
    final SpriteWindow floatView;

    FramePreloadTask(SpriteWindow fv) {
        floatView = fv;
    }

    @Override
    public void run() {
        DownloadRegistry.getInstance(SpriteWindow.appContext);
        TaskDispatcher.getInstance().launch();
    }
}
