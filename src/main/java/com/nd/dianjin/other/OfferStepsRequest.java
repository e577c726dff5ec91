/*
 * Request named "steps" that sends an ad id and a package name, then turns the response into an
 * OfferList of icon URLs and step items.
 */
package com.nd.dianjin.other;

import java.util.Map;

/**
 * 请求广告的奖励步骤, 结果为OfferList
 */
public class OfferStepsRequest extends BaseRequest {

	private final int advId;
	private final String packageName;

	public OfferStepsRequest(int advId, String packageName, LoadCallback callback) {
		super("steps", callback);
		this.advId = advId;
		this.packageName = packageName;
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		params.put("advId", advId);
		params.put("packageName", packageName);
	}

	@Override
	protected Object getResult(BaseResponse response) {
		OfferList list = new OfferList();
		list.iconUrl = response.getString("iconUrl");
		list.statusIconUrl = response.getString("statusIconUrl");
		list.finishedStatusIconUrl = response.getString("finishedStatusIconUrl");
		// Each item map becomes an OfferItem, kept in response order. A missing status throws when
		// intValue is called on null, while missing text keys become the string "null" through
		// String.valueOf.
		for (Map<String, Object> map : response.<Map<String, Object>> getList("items")) {
			OfferItem item = new OfferItem();
			item.status = ((Number) map.get("status")).intValue();
			item.prefixText = String.valueOf(map.get("prefixText"));
			item.highlightText = String.valueOf(map.get("highlightText"));
			item.highlightUnit = String.valueOf(map.get("highlightUnit"));
			item.suffixText = String.valueOf(map.get("suffixText"));
			list.items.add(item);
		}
		return list;
	}
}
