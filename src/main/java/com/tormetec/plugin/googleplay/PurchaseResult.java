/*
 * Plain holder for a billing response code, message, product ID, token and signature; it is filled
 * directly, from a code and message, or from an IabException.
 */
package com.tormetec.plugin.googleplay;

import com.tormetec.plugin.googleplay.util.IabException;

public class PurchaseResult
{
	public int response;
	public String message;
	public String productId;
	public String token;
	public String signature;

	public PurchaseResult()
	{
	}

	public PurchaseResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public PurchaseResult(IabException x)
	{
		this.response = x.getResult().getResponse();
		this.message = x.getMessage();
	}
}
