/*
 * Keeps the color picker preference it was created for; it implements ColorSelectionListener but
 * declares no methods of its own.
 */
package unnamed;

import cn.com.lw.util.ColorPickerPreference;

public class ColorPickerPreferenceListener implements ColorSelectionListener {
	
	final ColorPickerPreference preference;
	
	public ColorPickerPreferenceListener( final ColorPickerPreference colorPickerPreference){
		this.preference = colorPickerPreference;
	}
	

}
