/*
 * Activity subclass that leaves creation entirely to KActivity and adds no behavior.
 */
package cn.com.lw.util;

import android.os.Bundle;

import cn.com.lw.adkit.KActivity;

public class AdKzKA extends KActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
