/*
 * Plain data for one reward step: its status and the text pieces that describe it.
 */
package com.nd.dianjin.other;

/**
 * 一个奖励步骤, status为1时已完成
 */
public class OfferItem {
	public int status;
	public String prefixText;
	public String highlightText;
	public String highlightUnit;
	public String suffixText;
}
