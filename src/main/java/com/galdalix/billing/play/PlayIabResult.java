package com.galdalix.billing.play;

import com.galdalix.billing.IabManager;

/**
 * Outcome of a billing operation: a response code from IabManager (IAB_RESULT_*) and a message.
 */
public class PlayIabResult
{
	private int m_response;
	private String m_message;
	
	public PlayIabResult(int response, String message)
	{
		m_response = response;
		m_message = message;
	}
	
	public int getResponse()
	{
		return m_response;
	}
	
	public String getMessage()
	{
		return m_message;
	}
	
	public boolean isSuccess()
	{
		return m_response == IabManager.IAB_RESULT_OK;
	}
	
	public boolean isFailure()
	{
		return !isSuccess();
	}
	
	public String toString()
	{
		return "PlayIabResult: " + m_message + " (response " + m_response + ")";
	}
}
