package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

import java.lang.reflect.Field;

public class ForceShowDialogListenerB implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public ForceShowDialogListenerB(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
