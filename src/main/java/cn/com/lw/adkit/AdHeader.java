/*
 * Carries three list layout numbers read from JSON member "c", each defaulting to 0 when absent or
 * null; toString prints all three.
 */
package cn.com.lw.adkit;

import org.json.JSONObject;

class AdHeader implements JsonModel {

	public int listStyle;

	public int appCount;

	public int appIntType;

	public AdHeader() {
	}

	@Override
	public String getKey() {
		return "c";
	}

	@Override
	public void parseJson(JSONObject data) {
		try {
			if (data != null) {
				listStyle = data.isNull("a") ? 0 : data.getInt("a");
				appCount = data.isNull("b") ? 0 : data.getInt("b");
				appIntType = data.isNull("c") ? 0 : data.getInt("c");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "AdHeader [listStyle=" + listStyle + ", appCount=" + appCount + ", appIntType=" + appIntType + "]";
	}

}
