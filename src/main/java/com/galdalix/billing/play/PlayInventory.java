package com.galdalix.billing.play;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by SKU. Without a billing service it stays empty.
 */
public class PlayInventory
{
	private Map<String, PlayPurchase> m_purchases = new HashMap<String, PlayPurchase>();
	
	public boolean hasPurchase(String sku)
	{
		return m_purchases.containsKey(sku);
	}
	
	public PlayPurchase getPurchase(String sku)
	{
		return m_purchases.get(sku);
	}
}
