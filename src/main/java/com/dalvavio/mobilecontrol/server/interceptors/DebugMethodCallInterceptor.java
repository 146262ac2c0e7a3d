/*
 * Interceptor for ordinary invocations and timer callbacks. At trace level it logs each call as a
 * method signature, plus the combined URL path for JAX-RS methods. It reports the call's
 * wall-clock duration to the monitoring sink whenever monitoring is active.
 */
package com.dalvavio.mobilecontrol.server.interceptors;

import com.dalvavio.mobilecontrol.server.monitoring.CallEvent;
import com.dalvavio.mobilecontrol.server.monitoring.MonitorSink;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;
import javax.interceptor.InvocationContext;
import javax.ws.rs.Path;

import org.jboss.logging.Logger;

/**
 * Interceptor zum protokollieren der Reihenfolge sowie Zeitdauer der
 * Methodenaufrufe einer Klasse.
 */
public class DebugMethodCallInterceptor implements Serializable {

	private static final long serialVersionUID = 1976843541131919200L;

	/** Nachrichtenweiterleitung. */
	private Logger logger;

	/**
	 * Monitoring service.
	 */
	@Inject
	private MonitorSink monitoring;

	/**
	 * Protokolliert die Position in der Reihenfolge der Aufrufe.
	 * 
	 * @param ic
	 *            Data for connection to object container.
	 * @return Rückgabewert der aufgerufenen Methode.
	 * @throws Exception
	 *             Bei Fehlern in der Anwendung.
	 */
	@AroundInvoke
	@AroundTimeout
	protected Object protocolInvocationOfMethod(InvocationContext ic) throws Exception {

		// Taken before the trace text is built, so the reported duration includes that logging
		// work.
		long	start = System.currentTimeMillis ();

		// The field is replaced on every call by the logger of the target class, so lines appear
		// under the intercepted bean's category.
		this.logger = Logger.getLogger(ic.getTarget().getClass());
		if (this.logger.isTraceEnabled()) {
			Method method = ic.getMethod();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(method.getName());
			stringBuilder.append("(");
			for (Class<?> paramClass : method.getParameterTypes()) {
				stringBuilder.append(paramClass.getSimpleName());
				stringBuilder.append(",");
			}
			// Removes the trailing comma, so "find(String,Long," becomes "find(String,Long)"; a
			// method with no parameters stays "name()".
			if (method.getParameterTypes().length > 0) {
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}
			stringBuilder.append(")");
			Path pathAnnotationMethod = method.getAnnotation(Path.class);
			if (pathAnnotationMethod != null) {
				String url = "";
				Path pathAnnotationClass = ic.getTarget().getClass()
						.getAnnotation(Path.class);
				// A class path of "" or "/" is dropped. Class "/devices" with method "/{id}" gives
				// "/devices/{id}", while class "/" with method "/ping" gives "/ping".
				if (pathAnnotationClass != null
						&& pathAnnotationClass.value().length() > 0
						&& !pathAnnotationClass.value().equals("/")) {
					url = url.concat(pathAnnotationClass.value());
				}
				url = url.concat(pathAnnotationMethod.value());
				stringBuilder.append(String.format(" - URL-Path[%s]", url));
			}
			this.logger.trace(stringBuilder.toString());
		}

		try
		{
			return ic.proceed();
		}
		finally
		{
			// Runs in finally, so calls that throw are timed and recorded too. The key is the
			// target Class's toString, "#" and the method name.
			if (this.monitoring.isActive ()) {
				long	duration = System.currentTimeMillis () - start;
				this.monitoring.addCall (
					new CallEvent (
						ic.getTarget ().getClass () + "#" + ic.getMethod ().getName (),
						duration));
			}
		}
	}
}
