/*
 * Dialog listing every launchable activity, sorted by display name, so the user can assign one to
 * a shortcut slot. onCreate builds one map per activity holding a scaled icon, a label, a package
 * and a class name. The maps feed a SimpleAdapter whose ShortcutViewBinder draws the bitmap icons.
 * ShortcutItemClickListener saves the pick under selectedIndex, which callers set through
 * setSelectedIndex.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.lw.ShortcutListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortcutDialog extends Dialog {

	private Context context;
	/**
	 * The slot number appended to the saved preference keys; it stays 999 until setSelectedIndex
	 * is called.
	 */
	int selectedIndex = 999;
	final ShortcutListActivity activity;
	SimpleAdapter adapter;
	ArrayList items;
	
	public ShortcutDialog(ShortcutListActivity activity_,Context context_) {
		super(context_);
		activity = activity_;
		this.context = context_;
	}

	/**
	 * Returns the index it stored so the call can be used inside an expression.
	 */
	public static int setSelectedIndex(ShortcutDialog dialog, int index) {
		dialog.selectedIndex = index;
		return index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("快捷方式列表");
		setContentView(activity.appHelper.getResourceId("layout", "shortcut_dialog"));

		ListView listView = (ListView) findViewById(activity.appHelper.getResourceId("id", "dialog_listview"));
		listView.setBackgroundColor(0xfff0f0ff);

		// 用于在SimpleAdapter中构造适配器所必须的组件
		
		// 一个键值对映射的常量名
		String[] keyValue = new String[] { "dialogitem_img","dialogitem_value" };
		
		// 将key对应控件的id加入数组ids
		int[] ids = new int[2];
		// ids[i] is the view that shows keyValue[i], the pairing SimpleAdapter needs.
		for (int i = 0; i < keyValue.length; i++) {
			ids[i] = activity.appHelper.getResourceId("id", keyValue[i]);
		}

		items = new ArrayList();
		// ACTION_MAIN with CATEGORY_LAUNCHER matches the entries a home launcher lists.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List infos = activity.getPackageManager().queryIntentActivities(
				mainIntent, 0);
		
		Collections.sort(infos,
				new ResolveInfo.DisplayNameComparator(activity.getPackageManager()));
		for (int i = 0; i < infos.size(); i++) {
			ResolveInfo resolveinfo = (ResolveInfo) infos.get(i);
			Drawable icon = resolveinfo.loadIcon(activity.getPackageManager());
			String title = resolveinfo.loadLabel(activity.getPackageManager())
					.toString();
			String packageName = resolveinfo.activityInfo.packageName;
			String className = resolveinfo.activityInfo.name;
			
			Map item = new HashMap();
			item.put(keyValue[0], ShortcutListActivity.scaleIconFor(activity, icon));
			item.put(keyValue[1], title);
			// packageName and className are not in keyValue, so they are not bound to any view;
			// they are kept for the click handler.
			item.put("packageName", packageName);
			item.put("className", className);
			
			items.add(item);
		}

		adapter = new SimpleAdapter(context, items, activity.appHelper.getResourceId("layout", "shortcut_dialogitem"), keyValue, ids);
		listView.setAdapter(adapter);
		adapter.setViewBinder(new ShortcutViewBinder(this));
		listView.setOnItemClickListener(new ShortcutItemClickListener(this));
	}
	
}
