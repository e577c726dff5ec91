/*
 * An ad's reward steps, starting as an empty list, plus three icon URLs.
 */
package com.nd.dianjin.other;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告的奖励步骤
 */
public class OfferList {
	public List<OfferItem> items = new ArrayList<OfferItem>();
	public String iconUrl;
	public String statusIconUrl;
	public String finishedStatusIconUrl;
}
