/*
 * Activity subclass that leaves creation entirely to BActivity and adds no behavior.
 */
package cn.com.lw.util;

import android.os.Bundle;

import cn.com.lw.adkit.BActivity;

public class AdKzBA extends BActivity {
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	}

}
