/*
 * Shows a six-row list: five shortcut slots and a last row that offers to restore the defaults.
 * Each slot shows the app chosen for it, or a built-in default icon and label. Slot package names
 * are read from preference keys packageName0 to packageName4 and turned into rows by loadItems.
 * SimpleAdapter binds those rows through ShortcutImageBinder. Tapping a slot opens the shared
 * ShortcutDialog for that index, and tapping the last row opens a confirmation dialog whose
 * positive button uses RestoreClickListener. Static helpers expose icon scaling and row reloading
 * to other classes.
 */
package cn.com.lw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppHelper;
import unnamed.DismissDialogListener;
import unnamed.RestoreClickListener;
import unnamed.ShortcutDialog;
import unnamed.ShortcutImageBinder;

public class ShortcutListActivity extends Activity implements AdapterView.OnItemClickListener {
	public AppHelper appHelper;
	
	int screenWidth;
	int screenHeight;
	
	public ArrayList items;
	public SimpleAdapter adapter;
	String[] itemKeys;
	Integer[] defaultIcons;
	/**
	 * Comma-separated labels for the five default slots, in the same order as defaultIcons.
	 */
	String defaultLabels = "相机,浏览器,短信,联系人,拨号";
	
	ShortcutDialog pickerDialog;
	AlertDialog resetDialog;
	
    private Bitmap scaledIcon( Drawable icon)
	{
		Bitmap bitmap = AppHelper.toBitmap(icon);
		// The icon is scaled so its width becomes 72 units of the 480-wide reference. For example,
		// on a 720-pixel-wide screen the target is 108 pixels, so a 72-pixel icon gets a factor of
		// 1.5. An exact fit returns the bitmap unchanged.
		float s = this.dpToPx(72) / bitmap.getWidth();

		if( s != 1)
			return this.appHelper.scaleBitmap(bitmap, s);
		else
			return bitmap;
    }
    
    
    public static Bitmap scaleIconFor(ShortcutListActivity shortcutListActivity, Drawable icon) {
        return shortcutListActivity.scaledIcon(icon);
    }

 	private void setupList()
	{
		ListView lv = (ListView)findViewById(this.appHelper.getResourceId("id","listView"));
		lv.setOnItemClickListener(this);
		
		// The same keys name the map entries and, through getResourceId, the layout views they
		// fill, so the key array and the view-id array stay index-aligned.
		this.itemKeys =	new String[] { "ItemImage", "ItemText", "ItemImageRight" };
		
		this.defaultIcons = new Integer[] { this.appHelper.getResourceId("drawable","camera"),
				this.appHelper.getResourceId("drawable","browser"),
				this.appHelper.getResourceId("drawable","messages"),
				this.appHelper.getResourceId("drawable","contacts"),
				this.appHelper.getResourceId("drawable","phone")
				};
		
		this.items = new ArrayList();
		
        // Rows must be loaded before the adapter is built, because SimpleAdapter is handed this
        // same list object.
        this.loadItems();
        
		int[] ctrls = new int[] {
				this.appHelper.getResourceId("id", this.itemKeys[0]),
				this.appHelper.getResourceId("id",this.itemKeys[1]),
				this.appHelper.getResourceId("id",this.itemKeys[2])};
		
		this.adapter = new SimpleAdapter(this, this.items, this.appHelper.getResourceId("layout","shortcut_item"), this.itemKeys, ctrls);
		lv.setAdapter(this.adapter);
		
		// Installed-app icons are stored as Bitmaps, but SimpleAdapter's default image binding
		// only handles resource ids or strings, so a custom binder is installed.
		this.adapter.setViewBinder( new ShortcutImageBinder( ShortcutListActivity.this));
	}
	
	public static void reloadItems(ShortcutListActivity shortcutListActivity) {
		shortcutListActivity.loadItems();
	}


	private void loadItems()
	{
		// An empty string is the default for an unset slot and selects the built-in icon and
		// label.
		String[] buttonPackages = new String[5];
		
		for( int i=0;i<buttonPackages.length;i++)
			buttonPackages[i] = this.appHelper.prefs.getString("packageName" + i, "");
		
		String[] defarray = defaultLabels.split(",");
		
		// Six rows: indexes 0 to 4 are slots, and index 5 is the restore row, which has only a
		// text entry.
		for( int i=0;i<6;i++)
		{
			Map item = new HashMap();

			if( i<5)
			{
				String pn = buttonPackages[i];
				
				if( !pn.equals(""))
				{
					// A saved package that is no longer installed shows the system default icon
					// and a not-found label instead of failing.
					try {
						ApplicationInfo aInfo = this.getPackageManager().getApplicationInfo(pn, 0);					
					
						item.put(this.itemKeys[0], this.scaledIcon(aInfo.loadIcon(this.getPackageManager())));
						item.put(this.itemKeys[1], aInfo.loadLabel(this.getPackageManager()).toString());
					} catch (PackageManager.NameNotFoundException e) {
						item.put(this.itemKeys[0], android.R.drawable.sym_def_app_icon);
						item.put(this.itemKeys[1], "此应用不存在");
						e.printStackTrace();
					}
				}
				else
				{
					item.put(this.itemKeys[0], this.defaultIcons[i]);
					item.put(this.itemKeys[1], defarray[i]);				
				}
				
				item.put(this.itemKeys[2], this.appHelper.getResourceId("drawable","right"));
			}
			else
			{
				item.put(this.itemKeys[1], "点击此处还原为默认设置");
			}
			
			//放入列表项Map对象
			this.items.add(item);
		}
	}
	
	/**
	 * Scales by screen width against a 480-pixel reference, not by display density; for example,
	 * 72 on a 480-wide screen stays 72.
	 */
	float dpToPx( float dp)
	{
		return (float) (dp * this.screenWidth / 480.0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Display d = this.getWindowManager().getDefaultDisplay();		
		
		this.screenWidth = d.getWidth();
		this.screenHeight = d.getHeight();
		
		this.appHelper = new AppHelper( this);
		
		ShortcutListActivity.this.setTitle("设置快捷方式");

		setContentView( this.appHelper.getResourceId( "layout", "shortcut"));
		
		// setupList needs appHelper and screenWidth, so it runs after both are set.
		this.setupList();
		
		// The picker dialog is created once here and reused by every slot tap.
		this.pickerDialog = new ShortcutDialog( this, this);
	}
	
	 @Override
     public void onItemClick(AdapterView parent, View v, int position, long id) {
             // Positions 0 to 4 are slots; the dialog is told which slot was tapped before it is
             // shown.
             if(position < 5) {
            	 if( this.pickerDialog == null || !this.pickerDialog.isShowing()) {
                	 ShortcutDialog.setSelectedIndex( this.pickerDialog, position);
                	 this.pickerDialog.show();
            	 }
             } else if( position == 5) {
            	// A new confirmation dialog is built for each tap unless one is already showing.
            	if( this.resetDialog == null || !this.resetDialog.isShowing()) {
     		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		        
    		        builder.setTitle("提示");
    		        builder.setMessage("确认需要还原为默认设置?");
    		        builder.setPositiveButton("确定", new RestoreClickListener(this)).setNegativeButton("取消", new DismissDialogListener(this));
    		        
    		        this.resetDialog = builder.create();
    		        this.resetDialog.show();
             	}
             }
     }
}
