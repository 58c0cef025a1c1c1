/*
 * Pairs a response code with its message. isSuccess holds only for code 0, so every negative
 * IabHelper code and every nonzero store code reads as failure.
 */
package com.tormetec.plugin.googleplay.util;

/**
 * The outcome of a billing operation: the store's response code (0 is success), or one of
 * IabHelper's own negative codes.
 */
public class IabResult
{
	private int m_response;
	private String m_message;

	public IabResult(int response, String message)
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
		return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
