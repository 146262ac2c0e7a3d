package com.dalvavio.mobilecontrol.server.wns;

/**
 * <p>
 * This exception is thrown if an connection related error e.g. timeout,
 * no connection to the wns etc, occur.
 * </p>
 *
 */
public class WNSConnectionException extends Exception
{
	private static final long serialVersionUID = -774380558511001960L;

	/**
	 * Leaves message and cause null.
	 */
	public WNSConnectionException()
	{
		// default
	}

	public WNSConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public WNSConnectionException(String message)
	{
		super(message);
	}

	public WNSConnectionException(Throwable cause)
	{
		super(cause);
	}

}
