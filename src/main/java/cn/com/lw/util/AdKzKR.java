/*
 * Broadcast receiver that passes each intent unchanged to KR's onReceive and adds nothing.
 */
package cn.com.lw.util;

import android.content.Context;
import android.content.Intent;

import cn.com.lw.adkit.KR;

public class AdKzKR extends KR {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

}
