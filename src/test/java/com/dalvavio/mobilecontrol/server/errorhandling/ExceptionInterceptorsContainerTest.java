/*
 * Checks, through beans taken from the test container, that database failures come out as typed
 * exceptions and that each failure fires exactly one error event. The exception messages must name
 * the failing method, the kind of error and each parameter. Every case goes through failure, which
 * counts ErrorEvents.FIRED before the call and expects one more event afterwards. The gateway test
 * keeps a fixed order: it checks the missing default OS before it inserts two windowsphone rows.
 * Those rows are always removed, so later tests again find no default.
 */
package com.dalvavio.mobilecontrol.server.errorhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.database.DatabaseGateway;
import com.dalvavio.mobilecontrol.server.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.os.OsGateway;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.os.OsService;
import com.dalvavio.testsupport.ErrorEvents;
import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * GatewayExceptionInterceptor and ServiceExceptionInterceptor hand the beans' JPA errors to
 * ExceptionHandler, which turns them into the module's exceptions and fires an ErrorEvent for each.
 * The platform windowsphone has no default OS but the two rows this test adds for a while.
 */
public class ExceptionInterceptorsContainerTest {

	/** Runs the call, which must throw the given exception, and returns the message. */
	private static String failure(Class<? extends RuntimeException> expected, Runnable call) {
		// Taken just before the call, so the count compares only the event that this call fires
		// and ignores events from earlier tests.
		int events = ErrorEvents.FIRED.size();
		try {
			call.run();
		} catch (RuntimeException e) {
			// The class must match exactly, so a subclass of the expected exception also fails
			// here, with its toString as the message.
			assertEquals(e.toString(), expected, e.getClass());
			assertEquals(events + 1, ErrorEvents.FIRED.size());
			return e.getMessage();
		}
		// Reached only when the call returned normally, so a call that succeeds without an error
		// fails the test.
		throw new AssertionError("no " + expected.getSimpleName());
	}

	@Test
	public void gatewayErrorsBecomeTheModulesExceptions() throws Exception {
		DatabaseGateway databaseGateway = ServerContainer.lookup(DatabaseGateway.class);
		String message = failure(PersistenceOperationException.class, () -> databaseGateway.getMSsqlUsedSpace("mdm"));
		assertTrue(message, message.startsWith("DatabaseGateway.getMSsqlUsedSpace failed. Database error. Parameter String: mdm."));

		OsGateway osGateway = ServerContainer.lookup(OsGateway.class);
		message = failure(ObjectNotFoundException.class, () -> osGateway.getDefault(OsPlatform.windowsphone));
		assertTrue(message, message.startsWith("OsGateway.getDefault failed. Entity not found. Parameter OsPlatform: windowsphone."));
		// With two rows of the same platform, the default lookup finds more than one result, and
		// that case must become NonUniqueException.
		TestDatabase.update("INSERT INTO os (osid, platform, name, version) VALUES (1010, 'windowsphone', 'Windows Phone', '---'),"
				+ " (1011, 'windowsphone', 'Windows Phone', '---')");
		try {
			failure(NonUniqueException.class, () -> osGateway.getDefault(OsPlatform.windowsphone));
		} finally {
			// Runs even when the assertion fails, because rows left behind would change what
			// getDefault returns in the other test.
			TestDatabase.update("DELETE FROM os WHERE osid IN (1010, 1011)");
		}
	}

	@Test
	public void serviceInterceptorPassesTheGatewaysExceptionsOn() throws Exception {
		OsService osService = ServerContainer.bean(OsService.class);
		// The service reaches the same missing default through the gateway, and failure allows
		// only one new event, so the error must not be handled a second time on its way out.
		failure(ObjectNotFoundException.class, () -> osService.getDefaultOs(OsPlatform.windowsphone));
	}
}
