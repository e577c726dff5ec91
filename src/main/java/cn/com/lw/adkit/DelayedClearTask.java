package cn.com.lw.adkit;

import cn.com.lw.adk.download.AdCacheManager;

class DelayedClearTask implements Runnable {
    final FloatWindow2 floatView;

    DelayedClearTask(FloatWindow2 fv) {
        floatView = fv;
    }

    @Override
    public void run() {
        AdCacheManager.getInstance(FloatWindow2.appContext);
        TaskDispatcher.getInstance().launch();
    }
}
