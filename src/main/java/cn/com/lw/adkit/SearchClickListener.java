/*
 * Handles a tap on the search icon: trims the typed text, shows a toast when it is empty, and
 * otherwise starts a search in the panel and hides the soft keyboard.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

class SearchClickListener implements View.OnClickListener {
	final SearchPanel panel;
	final EditText input;

	SearchClickListener(SearchPanel panel, EditText input) {
		this.panel = panel;
		this.input = input;
	}

	public void onClick(View v) {
		
        // Input made only of spaces counts as empty, because "  " trims to "".
        if("".equals(input.getText().toString().trim())){
        	Toast.makeText(panel.context, "输入不能为空！", Toast.LENGTH_LONG).show();
        } else {
        	panel.search(input.getText().toString().trim());
        	 // Hides the keyboard of the window that holds the input field, using its window
        	 // token.
        	 InputMethodManager imm = (InputMethodManager) panel.context.getSystemService(Context.INPUT_METHOD_SERVICE);
             imm.hideSoftInputFromWindow(input.getWindowToken(),0);
        }
	}
}
