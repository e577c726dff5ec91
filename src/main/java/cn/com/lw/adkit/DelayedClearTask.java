package cn.com.lw.adkit;

import cn.com.lw.adk.download.AdCacheManager;

class DelayedClearTask implements Runnable {
    final SpriteWindow floatView;

    DelayedClearTask(SpriteWindow fv) {
        floatView = fv;
    }

    @Override
    public void run() {
        AdCacheManager.getInstance(SpriteWindow.appContext);
        TaskDispatcher.getInstance().launch();
    }
}
