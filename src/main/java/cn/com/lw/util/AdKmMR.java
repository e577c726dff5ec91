/*
 * Broadcast receiver that passes each intent unchanged to MR's onReceive and adds nothing.
 */
package cn.com.lw.util;

import android.content.Context;
import android.content.Intent;

import cn.com.lw.km.MR;

public class AdKmMR extends MR {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

}
