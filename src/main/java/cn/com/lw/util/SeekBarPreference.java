/*
 * A dialog preference with a seek bar and a value label; its context must be a
 * LockScreenPreferenceActivity, because the constructor casts it. Only the preference keyed by the
 * activity's "sound" string gets a 0 to 10 range, a stored start value defaulting to 5, and a live
 * "n/10" label. On OK the progress is persisted as an int.
 */
package cn.com.lw.util;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.lw.LockScreenPreferenceActivity;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
  public TextView valueText;
  public SeekBar seekBar;

  public LockScreenPreferenceActivity activity;
  
  public SeekBarPreference(Context ctxt, AttributeSet aSet)
  {
    super(ctxt, aSet);
    activity = (LockScreenPreferenceActivity) ctxt;
  }

  @Override
  protected void onBindDialogView(View v)
  {
    super.onBindDialogView(v);

    // Both view ids are resolved by name through the activity's settingsHelper.
    seekBar = (SeekBar) v.findViewById(activity.settingsHelper.getResourceId("id", "seekBar1"));
    valueText = (TextView) v.findViewById(activity.settingsHelper.getResourceId("id", "textView1"));
    
    if (this.getKey().equals(activity.getString(activity.settingsHelper.getResourceId("string", "sound"))))
    {
      seekBar.setMax(10);
      seekBar.setProgress(getPersistedInt(5));
      valueText.setText(getPersistedInt(5) + "/" + 10);
    }

    seekBar.setOnSeekBarChangeListener(this);

  }

  @Override
  protected void onDialogClosed(boolean positiveResult)
  {
    if (positiveResult)
    {
	// Other keys persist progress too, with the bar's range left at its default.
	persistInt(seekBar.getProgress());
    }
  }

  public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
  {

    if (this.getKey().equals(activity.getString(activity.settingsHelper.getResourceId("string", "sound"))))
    {

      String t = String.valueOf(value);
      valueText.setText(t +"/10");

    }

  }
  public void onStartTrackingTouch(SeekBar seek)
  {
  }
  public void onStopTrackingTouch(SeekBar seek)
  {
  }
}
