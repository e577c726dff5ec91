/*
 * Timer task that closes MazeActivity with RESULT_OK and an empty Intent; it runs on the Timer's
 * thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import cn.com.lw.MazeActivity;

import java.util.TimerTask;

public class ResultFinishTask extends TimerTask {
    final MazeActivity activity;

    public ResultFinishTask(MazeActivity mazeActivity) {
        activity = mazeActivity;
    }

    public void run() {
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
