/*
 * Confirm handler that restores the default shortcuts. It blanks each of the five stored slots
 * (packageName0–4 and className0–4), empties the activity's item list and rebuilds it with
 * reloadItems. It then refreshes the adapter and shows a success toast.
 */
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
            String packageName = activity.appHelper.prefs.getString("packageName" + j, "");
            // Only non-empty slots are written, and each put is committed separately.
            if (!packageName.equals("")) {
                activity.appHelper.prefs.edit().putString("packageName" + j, "").commit();
                activity.appHelper.prefs.edit().putString("className" + j, "").commit();
            }
        }

        activity.items.removeAll(activity.items);
        ShortcutListActivity.reloadItems(activity);
        activity.adapter.notifyDataSetChanged();
       activity.appHelper.showToast("还原成功!").show();
    }
}
