/*
 * Holds an extra item made of an image URL, two numbers, a title and a keyword. It is read from
 * JSON member "g", or round-tripped through a delimited string in which serialize writes each of
 * the five fields followed by the separator and parseFields reads them back by position.
 */
package cn.com.lw.adkit;

import org.json.JSONObject;

public class AdExtra implements JsonModel {

	public String imageUrl;
	public int id;
	public int extraC;
	public String title;
	public String keyword;
	
	public AdExtra() {
	}

	@Override
	public String getKey() {
		return "g";
	}

	@Override
	public void parseJson(JSONObject data) {
		try {
			if (data != null) {
				imageUrl = data.isNull("a") ? null : data.getString("a");
				id = data.isNull("b") ? 0 : data.getInt("b");
				extraC = data.isNull("c") ? 0 : data.getInt("c");
				title = data.isNull("d") ? null : data.getString("d");
				keyword = data.isNull("e") ? null : data.getString("e");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean parseFields(String data) {
		String[] datas = AppUtils.splitString( data, Prefs.SPLIT);
		if (datas == null) {
			return false;
		}
		try {

			byte result = 0;
			imageUrl = datas[result++];
			// id and extraC go through Byte.valueOf, so a value outside -128..127 makes
			// parseFields return false even though parseJson accepts any int. An array shorter
			// than five entries also returns false.
			id = Byte.valueOf(datas[result++]).byteValue();
			extraC = Byte.valueOf(datas[result++]).byteValue();
			title = datas[result++];
			keyword = datas[result++];
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	public String serialize(){
	    StringBuffer buffer = new StringBuffer();
	    buffer.append(imageUrl).append(Prefs.SPLIT);
	    buffer.append(id).append(Prefs.SPLIT);
	    buffer.append(extraC).append(Prefs.SPLIT);
	    buffer.append(title).append(Prefs.SPLIT);
	    buffer.append(keyword).append(Prefs.SPLIT);
	    
	    return buffer.toString() ;
	}


}
