/*
 * Wraps a failed billing step as a checked exception whose IabResult carries the same code and
 * message the exception was built with.
 */
package com.tormetec.plugin.googleplay.util;

/**
 * A failed billing operation, carrying its IabResult.
 */
public class IabException extends Exception
{
	private IabResult m_result;

	public IabException(int response, String message)
	{
		super(message);
		m_result = new IabResult(response, message);
	}

	public IabResult getResult()
	{
		return m_result;
	}
}
