/*
 * Activity subclass that leaves creation entirely to MDActivity and adds no behavior.
 */
package cn.com.lw.util;

import android.os.Bundle;

import cn.com.lw.km.MDActivity;

public class AdKmMD extends MDActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
