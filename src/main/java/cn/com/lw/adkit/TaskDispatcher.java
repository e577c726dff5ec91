/*
 * Singleton created on the first getInstance call, whose launch hands the dispatcher to a new
 * ResourcePreloader and starts it.
 */
package cn.com.lw.adkit;

/**
 *         任务调度器（单例），启动时在新线程中执行任务。
 */
public class TaskDispatcher {

    /** 唯一实例 */
    private static TaskDispatcher instance = null;

    /** @Desc: 获取执行分发器 */
    public static TaskDispatcher getInstance() {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    /**
     * @描述: 启动执行
     */
    public void launch() {
        // Each call creates and starts a separate ResourcePreloader, so calling launch twice runs
        // two of them.
        new ResourcePreloader(this).start();
    }


}
