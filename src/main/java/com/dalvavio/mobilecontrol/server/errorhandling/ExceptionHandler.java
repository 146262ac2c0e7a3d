/*
 * Translates runtime exceptions from intercepted calls into application exceptions, logs each
 * under a fresh UUID error id, and fires an ErrorEvent carrying that id, a severity, the message
 * and the customer, user and device found among the call's arguments. Both public methods first
 * scan the argument array, then classify the exception. They return the exception the caller
 * should throw rather than throwing it, except that the gateway path rethrows
 * PersistenceOperationException directly. The event bus is looked up from JNDI on every fire, so
 * the handler keeps no state between calls and works from static code.
 */
package com.dalvavio.mobilecontrol.server.errorhandling;

import com.dalvavio.mobilecontrol.server.core.user.User;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;

import java.util.Date;
import java.util.UUID;

import javax.ejb.EJBTransactionRolledbackException;
import javax.enterprise.event.Event;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityExistsException;
import javax.persistence.EntityNotFoundException;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.OptimisticLockException;
import javax.persistence.PersistenceException;
import javax.persistence.QueryTimeoutException;
import javax.persistence.TransactionRequiredException;
import javax.transaction.RollbackException;

import org.jboss.logging.Logger;

public class ExceptionHandler {

	/**
	 * Used only for failures of the event-bus lookup; per-call messages go to the logger the
	 * caller passes in.
	 */
	private static final Logger EXCEPTION_HANDLER_LOGGER = Logger.getLogger(ExceptionHandler.class);
	
	/**
	 * Static code gets no injection, so the events are taken from the JNDI BeanManager on every
	 * call (the built-in Event bean gives no reference without an injection point). Returns null
	 * when the lookup fails.
	 */
	private static Event<ErrorEvent> getErrorEvents() {
		try {
			final InitialContext initialContext = new InitialContext();
			final BeanManager beanManager = (BeanManager)initialContext.lookup( "java:comp/BeanManager" );
			return beanManager.getEvent().select( ErrorEvent.class );
		} catch (NamingException e) {
			EXCEPTION_HANDLER_LOGGER.error(e);
		}
		return null;
	}
	
	/**
	 * Blocks instantiation; every entry point is static.
	 */
	private ExceptionHandler( ) {
	}

	/**
	 * Service-layer variant. It recognises only an EJB transaction rollback whose cause is a JTA
	 * RollbackException wrapping an OptimisticLockException, maps that to
	 * ConcurrentModificationException and logs it as a warning. Any other exception is returned
	 * unchanged, with no logging and no event.
	 */
	public static RuntimeException handleServiceExceptions(
			RuntimeException e,
			Logger logger, 
			String className,
			String methodName,
			Object[] parameters) {

		RuntimeException warningToBeThrown = null;
		String msg = "";
		StringBuilder parameterString = new StringBuilder();
		Device deviceForMailer = null;
		String customerNameForMailer = "-";
		String userNameForMailer = "-";
		// A null array and null elements are skipped. When several Device, Customer or User
		// arguments are present, the last of each kind wins. Absent ones leave a null device or
		// the "-" placeholders in the event. Class names are fully qualified here, unlike the
		// simple names used by handleGatewayExceptions.
		if (parameters != null) for (Object o : parameters) if (o != null) {
			parameterString.append("Parameter " + o.getClass().getName() + ": " + o.toString() + ". ");
			if (o instanceof Device) deviceForMailer = (Device)o;
			else if (o instanceof Customer) customerNameForMailer = ((Customer)o).getName();
			else if (o instanceof User) userNameForMailer = ((User)o).getDisplayName();
		}
		// Exactly three levels are checked: EJBTransactionRolledbackException, then
		// RollbackException, then OptimisticLockException. An OptimisticLockException thrown
		// directly as e does not match here.
		if ((e instanceof EJBTransactionRolledbackException) && (e.getCause() instanceof RollbackException) && (e.getCause().getCause() instanceof OptimisticLockException)) {
			msg = 
					className + "." + methodName + " failed. " +
					"Entity modified by an other transaction. " + parameterString;
			warningToBeThrown = new ConcurrentModificationException(msg, e);
		}
		
		if (warningToBeThrown != null) {
			// The same id prefixes the log line and goes into the event, so a notification can be
			// matched to its log entry.
			String errid = UUID.randomUUID().toString();
			logger.warn("[id=" + errid + "] " + msg + e.getMessage());
			logger.debug(e);
			getErrorEvents().fire(new ErrorEvent(e, new Date(), customerNameForMailer, userNameForMailer, deviceForMailer, ErrorEvent.Severity.MEDIUM, msg, ErrorEvent.ErrorCategory.JPA, errid));
			return warningToBeThrown;
		}
		return e;
	}
	
	/**
	 * Gateway-layer variant. Each recognised exception type fills one of three result slots
	 * (error, warning or info), and the slot decides the log level and the event severity: HIGH,
	 * MEDIUM or LOW.
	 */
	public static RuntimeException handleGatewayExceptions(
			RuntimeException e, 
			Logger logger, 
			String className,
			String methodName,
			Object[] parameters) {

		String msg = "";
		StringBuilder parameterString = new StringBuilder();
		Device deviceForMailer = null;
		String customerNameForMailer = "-";
		String userNameForMailer = "-";
		
		// At most one slot is set, because the classification below is a single else-if chain.
		RuntimeException errorToBeThrown = null;
		RuntimeException warningToBeThrown = null;
		RuntimeException infoToBeThrown = null;
		
		if (parameters != null) for (Object o : parameters) if (o != null) {
			parameterString.append("Parameter " + o.getClass().getSimpleName() + ": " + o.toString() + ". ");
			if (o instanceof Device) deviceForMailer = (Device)o;
			else if (o instanceof Customer) customerNameForMailer = ((Customer)o).getName();
			else if (o instanceof User) userNameForMailer = ((User)o).getDisplayName();
		}
		// Branch order matters. EntityExistsException, EntityNotFoundException, NoResultException,
		// NonUniqueResultException, OptimisticLockException, TransactionRequiredException and
		// QueryTimeoutException all extend PersistenceException. They must be tested before the
		// generic PersistenceException branch, or they would be reported as database errors.
		if (e instanceof EntityExistsException) {
			msg = 
					className + "." + methodName + " failed. " +
					"Entity already exists. " + parameterString;
			warningToBeThrown = new NonUniqueException(msg, e);
		} else
		if (e instanceof EntityNotFoundException) {
			msg = 
					className + "." + methodName + " failed. " +
					"Entity not found. " + parameterString;
			// No cause is attached here; the original message is appended instead. For class
			// DeviceGateway, method find and one Customer argument, this gives "DeviceGateway.find
			// failed. Entity not found. Parameter Customer: <toString>. " followed by
			// e.getMessage().
			infoToBeThrown = new ObjectNotFoundException(msg + e.getMessage());
		} else
		if (e instanceof NoResultException ) {
			msg = 
					className + "." + methodName + " failed. " +
					"Entity not found. " + parameterString;
			infoToBeThrown = new ObjectNotFoundException(msg + e.getMessage());
		} else
		if (e instanceof NonUniqueResultException) {
			msg = 
					className + "." + methodName + " failed. " +
					"Entity not found. " + parameterString;
			warningToBeThrown = new NonUniqueException(msg, e);
		} else
		if (e instanceof NonUniqueException) {
			msg = 
					className + "." + methodName + " failed. " +
					"Entity already exists. " + parameterString;
			warningToBeThrown = new NonUniqueException(msg, e);
		} else
		if (e instanceof OptimisticLockException) {
			msg = 
					className + "." + methodName + " failed. " +
					"Entity modified by an other transaction. " + parameterString;
			warningToBeThrown = new ConcurrentModificationException(msg, e);
		} else
		if (e instanceof IllegalArgumentException) {
			// Any IllegalArgumentException, whether from JPA or elsewhere, lands here.
			msg = 
					className + "." + methodName + " failed. " +
					"Instance is not an entity. " + parameterString;
			errorToBeThrown = new PersistenceOperationException(msg, e);
		} else
		if (e instanceof TransactionRequiredException) {
			msg = 
					className + "." + methodName + " failed. " +
					"No valid transaction. " + parameterString;
			errorToBeThrown = new PersistenceOperationException(msg, e);
		} else
		if ((e instanceof PersistenceException) || (e instanceof QueryTimeoutException)) {
			msg = 
					className + "." + methodName + " failed. " +
					"Database error. " + parameterString;
			errorToBeThrown = new PersistenceOperationException(msg, e);
		} else
		if (e instanceof PersistenceOperationException) {
			// An already-translated exception is thrown from here as is, without logging and
			// without an event.
			throw e;
		} else
		if ((e instanceof EJBTransactionRolledbackException) && (e.getCause() instanceof RollbackException) && (e.getCause().getCause() instanceof OptimisticLockException)) {
			msg = 
					className + "." + methodName + " failed. " +
					"Entity modified by an other transaction. " + parameterString;
			warningToBeThrown = new ConcurrentModificationException(msg, e);
		}

		String errid = UUID.randomUUID().toString();
		String pref = "[id=" + errid + "] ";
		
		if (errorToBeThrown != null) {
			logger.error(pref + msg, e);
			getErrorEvents().fire(new ErrorEvent(e, new Date(), customerNameForMailer, userNameForMailer, deviceForMailer, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
			return errorToBeThrown;
		}
		// The info and warning slots log only the message at their level and leave the stack trace
		// to debug; the error slot logs it in full.
		if (infoToBeThrown != null) {
			logger.info(pref + msg  + e.getMessage());
			logger.debug(e);
			getErrorEvents().fire(new ErrorEvent(e, new Date(), customerNameForMailer, userNameForMailer, deviceForMailer, ErrorEvent.Severity.LOW, msg, ErrorEvent.ErrorCategory.JPA, errid));
			return infoToBeThrown;
		}
		if (warningToBeThrown != null) {
			logger.warn(pref + msg + e.getMessage());
			logger.debug(e);
			getErrorEvents().fire(new ErrorEvent(e, new Date(), customerNameForMailer, userNameForMailer, deviceForMailer, ErrorEvent.Severity.MEDIUM, msg, ErrorEvent.ErrorCategory.JPA,  errid));
			return warningToBeThrown;
		}
		
		// Fallthrough for unrecognised exceptions. Because msg is still empty, the log line holds
		// only the id prefix and the fixed note, the event carries an empty message, and e is
		// returned untranslated.
		logger.error(pref + msg + " This error is unhandled in the ExceptionHandler.", e);
		getErrorEvents().fire(new ErrorEvent(e, new Date(), customerNameForMailer, userNameForMailer, deviceForMailer, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
		return e;
	}
	
}
