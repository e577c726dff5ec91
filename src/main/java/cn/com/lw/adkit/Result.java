/*
 * Holds a response code and description from JSON member "d", with resultCode staying -1 when
 * absent. There is no null check, so a null object throws inside the try, the exception is
 * printed, and the fields stay unchanged.
 */
package cn.com.lw.adkit;

import org.json.JSONObject;

class Result implements JsonModel {

	public int resultCode = -1;

	public String description;

	public Result() {

	}

	@Override
	public String getKey() {
		return "d";
	}

	@Override
	public void parseJson(JSONObject data) {
		try {
			resultCode = data.isNull("a") ? -1 : data.getInt("a");
			description = data.isNull("b") ? null : data.getString("b");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "Result [resultCode=" + resultCode + ", description=" + description + "]";
	}

}
