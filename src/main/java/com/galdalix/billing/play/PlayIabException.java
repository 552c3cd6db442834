/*
 * Checked exception that carries a PlayIabResult. Every constructor funnels into the (result,
 * cause) form, which takes the exception message from the result and keeps the result for
 * getResult().
 */
package com.galdalix.billing.play;

public class PlayIabException extends Exception 
{
	private PlayIabResult mResult;

    public PlayIabException(PlayIabResult r) 
    {
        this(r, null);
    }
    
    public PlayIabException(int response, String message) 
    {
        this(new PlayIabResult(response, message));
    }
    
    public PlayIabException(PlayIabResult r, Exception cause) 
    {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public PlayIabException(int response, String message, Exception cause) 
    {
        this(new PlayIabResult(response, message), cause);
    }
    
    public PlayIabResult getResult() 
    { 
        return mResult; 
    }
}
