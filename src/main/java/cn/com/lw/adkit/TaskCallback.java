/*
 * Callback that receives an AdBody when a task produces its result.
 */
package cn.com.lw.adkit;

public interface TaskCallback {
    public void onTaskResult(AdBody result);
}
