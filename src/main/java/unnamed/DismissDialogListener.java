/*
 * Dialog click listener whose only action, for any button, is to dismiss the dialog that was
 * clicked.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.ShortcutListActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    final ShortcutListActivity activity;

    public DismissDialogListener(ShortcutListActivity shortcutlistactivity) {
        activity = shortcutlistactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
