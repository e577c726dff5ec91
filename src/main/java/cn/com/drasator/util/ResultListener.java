package cn.com.drasator.util;

import android.content.Context;

public abstract interface ResultListener {
	public abstract void onResult(Context ctx, AdItem item, int position);

	public abstract void onCompleted();
}
