/*
 * Interceptor that, at debug level, logs a call's arguments before it runs and its result
 * afterwards, shaped for JAX-RS resources. It takes the request URI from a UriInfo argument and
 * masks parameters marked with ObscureToLog. For a Response result it logs the status, the body
 * according to its media type, and every header. The call itself is made inside handleResponse, so
 * the request line is written first.
 */
package com.dalvavio.mobilecontrol.server.interceptors;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.jboss.logging.Logger;

public class DebugRequestAndResponseInterceptor implements Serializable {
	
	private static final long serialVersionUID = -4382883017783937664L;


	/** Nachrichtenweiterleitung.*/
	private Logger logger;

	@AroundInvoke
	protected Object protocolInvocationOfMethod(InvocationContext ic) throws Exception {
		// Reassigned on every call to the target class's logger; both helpers read this field.
		logger = Logger.getLogger(ic.getTarget().getClass());

		this.handleRequest(ic);
		
		return this.handleResponse(ic);
		
	}

	private void handleRequest(InvocationContext ic) throws Exception {
		if (logger.isDebugEnabled()) {
			StringBuilder content = new StringBuilder();
			URI uri = null;
			// Index of the current argument, used to find the declared parameter and its
			// annotations at the same position.
			int loopCount = 0;
			for (Object parameter : ic.getParameters()) {
				boolean obscure = false;
				ObscureToLog obscurAnnotation = null;
				// Annotation für Parameter prüfen (direkt)
				Method method = ic.getMethod();
				Parameter[] methodParameters = method.getParameters();
				if (methodParameters != null && methodParameters.length > loopCount) {
					obscurAnnotation = methodParameters[loopCount].getAnnotation(ObscureToLog.class);
					if (obscurAnnotation != null && obscurAnnotation.value() == true) {
						obscure = true;
					}
				}
				
				// Masked arguments are never converted to text, even when they are a UriInfo or a
				// byte array.
				if (obscure) {
					content.append("***-OBSCURED-***");
					content.append(",");
				} else if (parameter != null && UriInfo.class.isInstance(parameter)) {
					// The URI is also kept for the closing line; if several UriInfo arguments are
					// passed, the last one is used.
					UriInfo uriInfo = UriInfo.class.cast(parameter);
					uri = uriInfo.getRequestUri();
					content.append(uriInfo.getRequestUri());
					content.append(",");
				} else if (parameter != null && parameter.getClass().isArray() && (parameter instanceof byte[])) {
					byte[] data = (byte[])parameter;
					content.append(new String(data, "UTF-8"));
					content.append(",");
				} else if (parameter != null && parameter.getClass().isArray()) {
					content.append("[");
					StringBuilder innerContent = new StringBuilder();
					for(int i = 0; i < Array.getLength(parameter); i++) {
						innerContent.append(Array.get(parameter, i));
						innerContent.append(",");
					}
					if (innerContent.length() > 0) {
						innerContent.deleteCharAt(innerContent.length() - 1);
					}
					content.append(innerContent.toString());
					content.append("]");
					content.append(",");
				} else {
					content.append(parameter);
					content.append(",");
				}
				loopCount++;
			}
			
			// Drops the separator after the last argument.
			if (content.length() > 0) {
				content.deleteCharAt(content.length() - 1);
			}
			
			// Arguments (uriInfo, "abc") give received [<uri>,abc] on "<uri>". A call with no
			// arguments gives received no content on request.
			if (content.length() > 0 && uri != null) {
				logger.debug("received [" + content.toString() +"] on \"" + uri + "\"");
			} else if (content.length() > 0) {
				logger.debug("received [" + content.toString() +"]");
			} else if (uri != null) {
				logger.debug("received no content on \"" + uri + "\"");
			} else {
				logger.debug("received no content on request");
			}
		}
	}

	private Object handleResponse(InvocationContext ic) throws Exception {
		// Exceptions from the call propagate from here, so no response line is logged for them.
		Object returner = ic.proceed();
		
		// The branch is chosen by the declared return type; a Response-typed method that returns
		// null reaches the "NULL" branch below.
		if (returner != null && ic.getMethod().getReturnType().equals(Response.class)) {
			if (returner instanceof Response) {
				Response response = Response.class.cast(returner);
				// The status line goes through debug, which checks the level itself; body and
				// header text are built only when debug is enabled.
				logger.debug("responding request with status " + response.getStatus());
				if (logger.isDebugEnabled()) {
					MediaType mediaType = response.getMediaType();
					// Binary bodies are summarised by byte count only. An entity that is not a
					// byte[], such as a stream, gets the fixed fallback text.
					if (mediaType != null && MediaType.APPLICATION_OCTET_STREAM_TYPE.toString().equals(mediaType.toString())) {
						String metaInformation = "no further information given (length could not be determined)";
						if (response.getEntity() instanceof byte[] && response.getEntity() != null) {
							byte[] data = (byte[])response.getEntity();
							metaInformation = data.length + " Bytes of data";
						}
						logger.debug("response to request is an octec-stream with " + metaInformation);
					} else if (mediaType != null && MediaType.APPLICATION_JSON.toString().equals(mediaType.toString())) {
						// Media types are compared as exact strings, so a type carrying parameters
						// such as a charset skips this branch. A serialisation failure is logged
						// together with its exception and does not fail the call.
						ObjectMapper jacksonMapper = new ObjectMapper();
						try {
							String jsonString = jacksonMapper.writeValueAsString(response.getEntity());
							logger.debug("response to request is json \"" + jsonString + "\"");
						} catch (Exception e) {
							logger.debug("response to request should be json data, but it cannot be converted \"" + response.getEntity() + "\"", e);
						}
					} else if (response.getEntity() instanceof byte[]) {
						// Byte bodies of other media types are decoded with the platform default
						// charset.
						logger.debug("response to request is \"" + new String((byte[])response.getEntity()) +"\"");
					} else {
						logger.debug("response to request is \"" + response.getEntity() +"\"");
					}
					Set<Map.Entry<String, List<Object>>> headers = response.getHeaders().entrySet();
					for (Map.Entry<String, List<Object>> entry : headers) {
						for (Object val : entry.getValue()) {
							logger.debug("header: " + entry.getKey() + "=" + val);
						}
					}
					
					return returner;
				}
			}
		} else if (returner != null && !ic.getMethod().getReturnType().equals(void.class)) {
			// Results that are not a Response are logged through toString; void methods log
			// nothing.
			logger.debug("response to request is \"" + returner.toString() +"\"");
		} else if (returner == null && !ic.getMethod().getReturnType().equals(void.class)) {
			logger.debug("response to request is \"NULL\"");
		}
		
		return returner;
	}
}
