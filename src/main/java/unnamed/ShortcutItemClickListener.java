/*
 * Saves the clicked app into the dialog's current slot and refreshes the owning list. It writes
 * packageName<N> and className<N> to preferences, where N is the dialog's selectedIndex. It then
 * empties the activity's items, refills them through reloadItems, notifies the adapter and closes
 * the dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.com.lw.ShortcutListActivity;

import java.util.Map;

class ShortcutItemClickListener implements AdapterView.OnItemClickListener{
	
	final ShortcutDialog dialog;
	
	ShortcutItemClickListener(ShortcutDialog dialog){
		this.dialog=dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes items directly, because the adapter was built from this same list in
		// this order.
		String packageName = ((Map) dialog.items.get(position)).get("packageName").toString();
		String className = ((Map) dialog.items.get(position)).get("className").toString();
		dialog.activity.appHelper.prefs.edit().putString("packageName" + dialog.selectedIndex,packageName).commit();
		dialog.activity.appHelper.prefs.edit().putString("className" + dialog.selectedIndex,className).commit();
		dialog.activity.items.removeAll(dialog.activity.items);
		ShortcutListActivity.reloadItems(dialog.activity);
		dialog.activity.adapter.notifyDataSetChanged();
		dialog.dismiss();		
	}

}
