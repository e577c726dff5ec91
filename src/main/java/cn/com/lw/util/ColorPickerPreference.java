/*
 * A dialog preference showing a color picker seeded with the stored color, or light gray when none
 * is stored. On OK it saves the picked color under the preference key, but only when the attached
 * activity reports the feature unlocked; otherwise it calls unlockFeature and stores nothing.
 * attachActivity must run before the dialog closes, since onDialogClosed dereferences the
 * activity.
 */
package cn.com.lw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.com.lw.LockScreenPreferenceActivity;

import unnamed.ColorPickerPreferenceListener;
import unnamed.ColorPickerView;

public class ColorPickerPreference extends DialogPreference {

    private ColorPickerView colorPicker;
    private int selectedColor;
    private int initialColor;
    /**
     * Screen width divided by a 480-pixel reference, set by attachActivity; for example, a
     * 720-pixel-wide display gives 1.5.
     */
    public float scale;
    
    LockScreenPreferenceActivity activity; 

    public void attachActivity(LockScreenPreferenceActivity activity)
    {
    	this.activity = activity;
	scale = (float)(activity.getWindowManager().getDefaultDisplay().getWidth() / 480.0);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs)
    {
	    super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {  // False on cancel, true on ok

        if(activity.isUnlocked()) 
        {
	        // Reads the picker created in onPrepareDialogBuilder, so the dialog must have been
	        // built first.
	        selectedColor = colorPicker.getColor();
	        SharedPreferences.Editor editor = getEditor();
	        editor.putInt(getKey(), selectedColor);
	        editor.commit();
	        // Called after the commit, so a false return from the listener does not undo the
	        // stored value.
	        callChangeListener(new Integer(selectedColor));
        } else
        {
		activity.unlockFeature();
        }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        ColorPickerPreferenceListener listener = new ColorPickerPreferenceListener(this);

        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        initialColor = prefs.getInt(getKey(), Color.LTGRAY);

        LinearLayout parent = new LinearLayout(getContext());
        parent.setPadding(1, 1, 1, 1);
        parent.setOrientation(LinearLayout.VERTICAL);

        colorPicker = new ColorPickerView(
                this,
                getContext(),
                listener,
                initialColor);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        colorPicker.setLayoutParams(params);
        parent.addView(colorPicker);

        parent.setId(android.R.id.widget_frame);
        builder.setView(parent);
    }

}
