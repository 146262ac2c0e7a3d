package com.dalvavio.mobilecontrol.server.wns;

/**
 * <p>
 * This exception is thrown if the authentication for the WNS fails due to an unauthorized access. If
 * this kind of error occur then the configuration has to be checked.
 * </p>
 *
 */
public class WNSUnauthorizedException extends Exception
{
	/**
	 * A checked exception separate from WNSConnectionException, so callers can tell a
	 * configuration problem from a connection failure.
	 */
	private static final long serialVersionUID = 303525005440724410L;

	public WNSUnauthorizedException()
	{
		// default
	}

	public WNSUnauthorizedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public WNSUnauthorizedException(String message)
	{
		super(message);
	}

	public WNSUnauthorizedException(Throwable cause)
	{
		super(cause);
	}

}
