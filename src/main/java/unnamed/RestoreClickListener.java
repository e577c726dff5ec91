package unnamed;

import android.content.DialogInterface;

import cn.com.lw.ShortcutListActivity;

public class RestoreClickListener implements DialogInterface.OnClickListener {

    final ShortcutListActivity activity;

    public RestoreClickListener(ShortcutListActivity shortcutlistactivity) {
        activity = shortcutlistactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        for (int j = 0; j < 5; j++) {
            String s = activity.appHelper.prefs.getString((new StringBuilder("packageName")).append(j).toString(), "");
            if (!s.equals("")) {
                activity.appHelper.prefs.edit().putString((new StringBuilder("packageName")).append(j).toString(), "").commit();
                activity.appHelper.prefs.edit().putString((new StringBuilder("className")).append(j).toString(), "").commit();
            }
        }

        activity.items.removeAll(activity.items);
        ShortcutListActivity.reloadItems(activity);
        activity.adapter.notifyDataSetChanged();
       activity.appHelper.showToast((CharSequence) "还原成功!").show();
    }
}
