/*
 * Value object carrying one failure report. Every field is final and is set once by the
 * constructor. The nested enums grade the report by severity and group it by cause, with JPA as
 * the only category. Because it is Serializable, the event carries its exception and its Device
 * along when it is serialized.
 */
package com.dalvavio.mobilecontrol.server.errorhandling;

import com.dalvavio.mobilecontrol.server.device.Device;

import java.io.Serializable;
import java.util.Date;

/**
 * A failure that ExceptionHandler reports to the ErrorHandler observers: the exception, when it
 * happened, whom it concerned, how severe it is, and the id under which it was logged.
 */
public class ErrorEvent implements Serializable {

	private static final long serialVersionUID = 6511004862315573385L;

	public enum Severity {
		LOW, MEDIUM, HIGH
	}

	public enum ErrorCategory {
		JPA
	}

	private final RuntimeException exception;
	private final Date date;
	private final String customerName;
	private final String userName;
	private final Device device;
	private final Severity severity;
	private final String message;
	private final ErrorCategory category;
	private final String errorId;

	/**
	 * Arguments are stored as given, without null checks.
	 */
	public ErrorEvent(RuntimeException exception, Date date, String customerName, String userName, Device device,
			Severity severity, String message, ErrorCategory category, String errorId) {
		this.exception = exception;
		this.date = date;
		this.customerName = customerName;
		this.userName = userName;
		this.device = device;
		this.severity = severity;
		this.message = message;
		this.category = category;
		this.errorId = errorId;
	}
}
