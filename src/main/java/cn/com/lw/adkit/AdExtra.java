package cn.com.lw.adkit;

import org.json.JSONObject;

public class AdExtra implements JsonModel {

	public String extraA;
	public int extraB;
	public int extraC;
	public String extraD;
	public String extraE;
	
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
				extraA = data.isNull("a") ? null : data.getString("a");
				extraB = data.isNull("b") ? 0 : data.getInt("b");
				extraC = data.isNull("c") ? 0 : data.getInt("c");
				extraD = data.isNull("d") ? null : data.getString("d");
				extraE = data.isNull("e") ? null : data.getString("e");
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
			extraA = datas[result++];
			extraB = Byte.valueOf(datas[result++]).byteValue();
			extraC = Byte.valueOf(datas[result++]).byteValue();
			extraD = datas[result++];
			extraE = datas[result++];
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	public String serialize(){
	    StringBuffer buffer = new StringBuffer();
	    buffer.append(extraA).append(Prefs.SPLIT);
	    buffer.append(extraB).append(Prefs.SPLIT);
	    buffer.append(extraC).append(Prefs.SPLIT);
	    buffer.append(extraD).append(Prefs.SPLIT);
	    buffer.append(extraE).append(Prefs.SPLIT);
	    
	    return buffer.toString() ;
	}


}
