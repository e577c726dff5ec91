package cn.com.lw.adkit;

/**
 * 回调接口，用来执行一段代码，当onAction被调用的时候，代表某段代码的执行
 */
public interface ActionCallback {
    /** 当onAction被调用的时候，代表某段代码的执行 */
    void onAction();
}
