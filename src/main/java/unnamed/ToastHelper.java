/*
 * Builds the long toast used across the app. From API 15 on, it makes a fresh toast on every call.
 * On older systems it reuses the static toast while the context is unchanged, cancelling it and
 * swapping the text so quick messages replace each other instead of queueing.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastHelper {
	private static Context context=null;
	private static Toast  toast=null;
	
	public static Toast makeToast(Context context_,CharSequence msg){
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			toast = Toast.makeText(context_, msg, Toast.LENGTH_LONG);
		}else{
			if(context==context_){
				toast.cancel();
				toast.setText(msg);
			}else{
				context=context_;
				toast = Toast.makeText(context_, msg, Toast.LENGTH_LONG);
			}
		}
		return toast;
	}
}
