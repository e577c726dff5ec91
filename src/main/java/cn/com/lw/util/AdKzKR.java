package cn.com.lw.util;

import android.content.Context;
import android.content.Intent;

import cn.com.lw.adkit.KR;

public class AdKzKR extends KR {

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		super.onReceive(arg0, arg1);
	}

}
