package cn.com.lw.adkit;

import cn.com.lw.adk.download.AdCacheManager;

class FramePreloadTask implements Runnable {
    final SpriteWindow floatView;

    FramePreloadTask(SpriteWindow fv) {
        floatView = fv;
    }

    @Override
    public void run() {
        AdCacheManager.getInstance(SpriteWindow.appContext);
        TaskDispatcher.getInstance().launch();
    }
}
