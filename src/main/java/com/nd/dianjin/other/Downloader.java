/*
 * Keeps the download queue. downloadTasks holds the running task together with the tasks queued
 * behind it, told apart by isWaiting, and pausedTasks holds paused ones. New and resumed tasks
 * start only while countRunningTasks() is below 1; otherwise they are marked waiting, and
 * completion, pause or delete of an active task calls startNextWaitingTask. State changes are
 * saved through DownloadCommands, so restoreTasks can rebuild both lists when a Downloader is
 * created. They are also announced as broadcast Intents whose type codes are 0 progress, 1
 * completed, 3 paused, 4 deleted, 5 started, 6 added and 99 error.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载管理类
 * 
 */
public class Downloader {

    /**
     * Running and waiting tasks in insertion order; startNextWaitingTask picks the first waiting
     * one.
     */
    private List<DownloadTask> downloadTasks;
    /**
     * Paused tasks; each is a new DownloadTask built by pauseTaskInternal, not the instance that
     * was running.
     */
    private List<DownloadTask> pausedTasks;
    Context context;

    public Downloader(Context context) {
        Logger.info ("Downloader", "PlatformDataHub.getInstance().mDownloadDir=" + AppSettings.getInstance().downloadDir);
        File desDirs  = new File (DownloadCommands.getDownloadDir(context));
        // The download directory is created up front so new tasks can write their files into it.
        if(!desDirs.isDirectory())
        	desDirs.mkdirs();
        this.context = context;
        this.downloadTasks = Collections.synchronizedList(new LinkedList<DownloadTask>());
        this.pausedTasks = Collections.synchronizedList(new LinkedList<DownloadTask>());

        // restoreTasks reads context and adds to both lists, so it must run after they are
        // assigned.
        restoreTasks();
    }

    public void countDownloadTasks() {
        int count = 0;
        if (downloadTasks != null) {
            count = downloadTasks.size();
        }
    }

    /**
     * 添加任务
     * 
     * @param url
     *            文件URL
     */
    synchronized public void addTask(String url  ,String appname) {
        DownloadTask task;
        try {
            task = createTask(url , appname);
            enqueueTask(task);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    synchronized public void pauseAll () {
        // Iterates over a copy because pauseTaskInternal removes each task from downloadTasks.
        for (DownloadTask localTask : new ArrayList<DownloadTask>(this.downloadTasks)) {
            pauseTaskInternal (localTask);
        }
    }
    
    synchronized public void startAll () {
        // Iterates over a copy because resumeTaskInternal removes each task from pausedTasks.
        for (DownloadTask localTask : new ArrayList<DownloadTask>(this.pausedTasks)) {
            resumeTaskInternal (localTask);
        }
    }
    
    synchronized public void pauseTask (String url) {
        for (DownloadTask task: this.downloadTasks) {
            // An empty url matches nothing; only the first match is paused, and returning at once
            // avoids continuing a loop over a list that was just changed.
            if (!TextUtils.isEmpty(url) && task != null && task.getUrl().equals(url)) {
                pauseTaskInternal (task);
                return;
            }
        }
    }
    
    synchronized public void resumeTask (String url) {
        for (DownloadTask task: this.pausedTasks) {
        	Logger.debug("Downloader", "task.getUrl()."+"="+
        			task.getUrl()+"---"+
        			"url="+url);
            if (task.getUrl().equals(url)) {
                resumeTaskInternal (task);
                return;
            }
        }
    }
    
    synchronized public void deleteTask (String url) {
        // The URL is looked up in both lists; the boolean passed to deleteTaskInternal tells it
        // which list to remove from, true for downloadTasks.
        for (DownloadTask task: this.downloadTasks) {
            if (task.getUrl().equals(url)) {
                deleteTaskInternal (task, true);
                break;
            }
        }
        
        for (DownloadTask task: this.pausedTasks) {
            if (task.getUrl().equals(url)) {
                deleteTaskInternal (task, false);
                return;
            }
        }
    }
    
    
    /**
     * Duplicate check for enqueueTask: a URL counts whether its task is running, waiting or
     * paused.
     */
    synchronized public boolean hasTask(String url) {
        for (DownloadTask dt : downloadTasks) {
            if (dt.getUrl().equals(url)) {
                Logger.info("Downloader",
                        "downloadtask----" +
                        "url=" + url + "-----" +
                        "mDownloadTasks.size()=" + downloadTasks.size());
                return true;
            }
        }
        
        for (DownloadTask dt : pausedTasks) {
            if (dt.getUrl().equals(url)) {
                Logger.info("Downloader", "pausetask------url=" +
                        url + "-----mPauseTasks.size()=" +
                        pausedTasks.size());
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Create a download task.
     * 
     * @param urlString
     *            an http link.
     * @return new download task.
     * @throws MalformedURLException
     */
    private DownloadTask createTask(String urlString , String appname) throws MalformedURLException {
        // Each task gets its own listener bound to this Downloader.
        DownloaderListener listener = new DownloaderListener(this);
        return new DownloadTask(context, urlString, DownloadCommands.getDownloadDir(context), appname , listener);
    }

    /**
     * Count downloading tasks.
     * 
     * @return task count.
     */
    private synchronized int countRunningTasks() {
        int count = 0;
        // Tasks flagged waiting are skipped, which includes a task that failed through
        // handleError.
        for (DownloadTask task : downloadTasks) {
            if (!task.isWaiting())
                ++count;
        }
        return count;

    }

    /**
     * Discard a task from system, not from the file.
     * 
     * @param task
     *            abandoned task.
     */
    void discardTask(DownloadTask task) {
        // Clears the saved state and drops the task from the active list; the downloaded file
        // stays on disk.
        DownloadCommands.clearTaskState(context, task.getUrl());
        downloadTasks.remove(task);
    }

    /**
     * Check if there are unfinished tasks.
     */
    private void restoreTasks() {
        List<DownloadCommands.TaskHolder> taskList = DownloadCommands.loadTaskList(context);

        Logger.debug("Downloader", "checkIncompleteTasks()------" + "taskList.size()=" + taskList.size());

        String progressStr;
        String status;
        // Saved status "pause" rebuilds a paused entry and "waiting" a queued one; any other
        // status is submitted at once, without the running-task check.
        for (DownloadCommands.TaskHolder taskHolder : taskList) {
            boolean isWaiting;
            DownloadTask task = null;
            try {
                task = createTask(taskHolder.url,taskHolder.name);
                Logger.debug("Downloader", "checkIncompleteTasks \n" + " taskHolder.url" +
                        "" + taskHolder.url + "\n" + " taskHolder.name=" + taskHolder.name);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            status = DownloadCommands.getSavedState(context, taskHolder.url);
            progressStr = DownloadCommands.getSavedProgress(context, taskHolder.url);
            if (!TextUtils.isEmpty(progressStr)) {
                // The saved progress is stored as text, as written by addPausedTask, e.g. "42.5".
                float progress = Float.parseFloat(progressStr);
                task.setProgress(progress);
            }
            
            if ("pause".equals(status)) {
                this.pausedTasks.add(task);
            } else {
                isWaiting = "waiting".equals(status);
                this.downloadTasks.add(task);
                task.setWaiting(isWaiting);
                broadcastState(6, task);
                if(!isWaiting){
                	// Start the task.
                    task.submitTask(task.getUrl(), false,  new Object[0]);
                }
            }
            
        }
    }

    /**
     * 
     * @param task
     */
    synchronized void onTaskCompleted(DownloadTask task) {
        // Only tasks still in the active list count, so a completion from a task already paused or
        // deleted is ignored.
        if (this.downloadTasks.contains(task)) {
            Logger.info("Downloader", "TaskCompleted: " + task.getName());
            broadcastState(1, task);
            discardTask(task);
            startNextWaitingTask();
        }
    }

    /**
     * If waiting task list has task, then start it.
     */
    private synchronized void startNextWaitingTask() {
        // Starts the first waiting task in list order, and only when nothing is running; each call
        // starts at most one task.
        for (DownloadTask task : downloadTasks) {
            if (task.isWaiting()) {
                // Only start it when no task is running.
                if (countRunningTasks() < 1) {
                    Logger.info("Downloader", "NextTask: " + task.getName());
                    task.setWaiting(false);
                    task.submitTask(task.getUrl(), false, new Object[0]);
                    DownloadCommands.markDownloading(context, task.getUrl(), task.getName());
                    broadcastState(5, task);
                    return;
                }
            }
        }

    }

    /**
     * Enqueue a task, unless a task with the same URL already exists.
     * 
     * @param task
     *            new add task in.
     */
    synchronized private void enqueueTask(DownloadTask task) {
        // A duplicate URL is dropped without any broadcast.
        if (hasTask(task.getUrl())) {
            return;
        }
        
        // A task started here is not saved as downloading; the listener's onPrepared does that.
        // Only queued tasks are saved, as waiting.
        if (countRunningTasks() < 1) {
            task.submitTask(task.getUrl(), false, new Object[0]);
            task.setWaiting(false);
        } else {
            DownloadCommands.markWaiting(context, task.getUrl(), task.getName());
            task.setWaiting(true);
        }
        
        this.downloadTasks.add(task);
        broadcastState(6, task);
        Logger.info("Downloader", "AddTask: " + task.getName() + "; isWaiting:" + task.isWaiting());
    }

    synchronized void pauseTaskInternal(DownloadTask task) {
        Logger.info("Downloader", "PauseTask: " + task.getName());

        // url, name and progress are read before pausing so the replacement task can carry them.
        final String url = task.getUrl();
        final String name = task.getName();
        final float progress = task.getProgress();
        broadcastState(3, task);
        // The old instance keeps paused set, so its onTaskEvent does not call the listener.
        task.pause();
        
        try {
            downloadTasks.remove(task);
            startNextWaitingTask();
            // A new task for the same URL and name takes the paused slot; resuming submits this
            // instance, and download() continues from the bytes already in the file.
            task = createTask(url, name);
            task.setProgress(progress);
            this.addPausedTask(task);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    private synchronized void resumeTaskInternal (DownloadTask task) {
        Logger.info("Downloader", "ContinueTask: " + task.getName());
        this.pausedTasks.remove(task);
        
        // Same single-running rule as enqueueTask: start now and save as downloading, or queue and
        // save as waiting.
        if (countRunningTasks() < 1) {
            task.setWaiting(false);
            task.submitTask(task.getUrl(), false, new Object[0]);
            this.addDownloadTask(task);
        } else {
            task.setWaiting(true);
            this.addWaitingTask(task);
        }
        
        broadcastState(5, task);
    }
    
    private synchronized void deleteTaskInternal (DownloadTask task, boolean isWaiting) {
        Logger.info("Downloader", "DeleteTask: " + task.getName() + "; isWating:" + !isWaiting);
        
        final String url = task.getUrl();
        final String path = task.getPath();
        broadcastState(4, task);
        DownloadCommands.clearTaskState(context, url);
        task.pause();
        
        // true means the task came from downloadTasks, so its slot is handed to the next waiting
        // task; a paused task only leaves pausedTasks.
        if (isWaiting) {
            downloadTasks.remove(task);
            startNextWaitingTask();
        } else {
            pausedTasks.remove(task);
        }
        
        // Unlike discardTask, deleting also removes the file on disk.
        final File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
    
    private void addDownloadTask (DownloadTask task) {
        this.downloadTasks.add(task);
        DownloadCommands.markDownloading(context,
                task.getUrl(), task.getName());
    }
    
    private void addWaitingTask (DownloadTask task) {
        this.downloadTasks.add(task);
        DownloadCommands.markWaiting(context,
                task.getUrl(), task.getName());
    }
    private void addPausedTask (DownloadTask task) {
        this.pausedTasks.add(task);
        // Paused state is saved with the progress as text, which restoreTasks parses back.
        DownloadCommands.markPaused(context,
                task.getUrl(), String.valueOf(task.getProgress()));
    }
    
    /**
     * Send a download state.
     * 
     * @param state
     *            download state.
     * @param task
     *            download task owner.
     */
    void broadcastState(int state, DownloadTask task) {
        sendStateBroadcast(state, task, 0);
    }
    
    /**
     * Send state message have packed error message.
     * 
     * @param state
     *            task type.
     * @param task
     *            task.
     * @param errorCode
     *            error code.
     */
    final void sendStateBroadcast(int state, DownloadTask task, int errorCode) {

        Logger.error("Downloader", "ACTION = " + AppSettings.getInstance().downloadReceiver);
        
        // The Intent action is the receiver action held in AppSettings.
        Intent intent = new Intent( AppSettings.getInstance().downloadReceiver);
        intent.putExtra("type", state);
        intent.putExtra("file_url", task.getUrl());
        
        // Extras depend on the state: error fields only for a non-zero code, file_size as a string
        // for progress and pause but as a long for completion, and only type and file_url for
        // delete (4).
        switch (state) {
            case 99: // error
                if (errorCode != 0) {
                    intent.putExtra("error_code", errorCode);
                    intent.putExtra("error_info",
                        DownloadTask.getErrorMessage(context, errorCode));
                }
                break;
                
            case 0: // progress
            case 3: // paused
                intent.putExtra("file_size", task.getTotalSize() + "");
                intent.putExtra("progress_progress" , task.getProgress() + "");
                break;
                
            case 5: // started or continued
            case 6: // added
                intent.putExtra("is_waiting", task.isWaiting());
                break;
                
            case 1: // completed
                intent.putExtra("file_size", task.getTotalSize());
                break;
        }
        context.sendBroadcast(intent);
    }

    void verifyFile(DownloadTask task, boolean rename) {

        final File file = new File(task.getPath());
        if (!(file.isFile())) {
            return;
        }
    }
}
