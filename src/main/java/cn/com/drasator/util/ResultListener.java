/*
 * Callback for each fetched AdItem and for the end of the whole run.
 */
package cn.com.drasator.util;

import android.content.Context;

public interface ResultListener {
	void onResult(Context ctx, AdItem item, int position);

	void onCompleted();
}
