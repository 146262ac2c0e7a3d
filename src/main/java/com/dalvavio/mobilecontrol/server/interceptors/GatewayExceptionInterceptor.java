package com.dalvavio.mobilecontrol.server.interceptors;

import com.dalvavio.mobilecontrol.server.errorhandling.ExceptionHandler;

import java.io.Serializable;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.jboss.logging.Logger;

public class GatewayExceptionInterceptor implements Serializable {

	private static final long serialVersionUID = -6980747874399855013L;

	/** Nachrichtenweiterleitung.*/
	private Logger logger; 

	/**
	 * Übergibt RuntimeExceptions an den ExceptionHandler und wirft
	 * die von ihm gelieferte Exception weiter.
	 * 
	 * @param ic Data for connection to object container.
	 *
	 * @return Rückgabewert der aufgerufenen Methode.

	 * @throws Exception Bei Fehlern in der Anwendung.
	 */
	@AroundInvoke
	protected Object handleGatewayException (InvocationContext ic) throws Exception 
    {
		Object returner;
		
		try
		{
			// Only RuntimeExceptions are translated; checked exceptions pass through unchanged.
			returner = ic.proceed();
		}
		catch (final RuntimeException e)
		{
			RuntimeException exception;

			// The logger is named after the target class, so the handler's entries appear under
			// it.
			logger = Logger.getLogger(ic.getTarget().getClass());
			
			exception = ExceptionHandler.handleGatewayExceptions(
					e, 
					logger, 	
					ic.getTarget().getClass().getSimpleName(), 
					ic.getMethod().getName(), 
					ic.getParameters());
			
			// The handler may hand back the original exception, which is then rethrown as is. A
			// PersistenceOperationException is thrown by the handler itself.
			throw exception;
		}
		
		return returner;
    }
}
