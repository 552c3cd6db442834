package com.galdalix.billing.play;

/**
 * A purchase the store reported. No store answers here, so none is ever made.
 */
public class PlayPurchase
{
	private String m_sku;
	
	PlayPurchase(String sku)
	{
		m_sku = sku;
	}
	
	public String getSku()
	{
		return m_sku;
	}
}
