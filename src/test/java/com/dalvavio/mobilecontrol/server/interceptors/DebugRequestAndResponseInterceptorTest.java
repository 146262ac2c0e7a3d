/*
 * Runs DebugRequestAndResponseInterceptor by hand with a stub InvocationContext and captures the
 * debug lines it writes to the target class's log4j logger. Each test first sets up the capture,
 * then runs the interceptor. It checks that the returned value is the target method's own result
 * and that the log text matches exactly. The cases cover parameters marked ObscureToLog, byte
 * arrays, object arrays and primitive arrays.
 */
package com.dalvavio.mobilecontrol.server.interceptors;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.interceptor.InvocationContext;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class DebugRequestAndResponseInterceptorTest {

	/** A bean method that the interceptor wraps. */
	public static class Target {
		public String login(@ObscureToLog String password, String user, byte[] data, String[] roles) {
			return "welcome " + user;
		}

		public int sum(int[] values) {
			return values[0] + values[1];
		}
	}

	/** The container's side of the call: it hands the parameters to the target method. */
	private static InvocationContext call(Object target, Method method, Object... parameters) {
		// Only getTarget, getMethod, getParameters and proceed carry data; the rest return null or
		// an empty map, and anything passed to setParameters is dropped.
		return new InvocationContext() {
			public Object getTarget() { return target; }
			public Object getTimer() { return null; }
			public Method getMethod() { return method; }
			public Constructor<?> getConstructor() { return null; }
			public Object[] getParameters() { return parameters; }
			public void setParameters(Object[] params) { }
			public Map<String, Object> getContextData() { return new HashMap<>(); }
			// Invokes the real method by reflection, so the response that the interceptor logs is
			// the one the target computed.
			public Object proceed() throws Exception { return method.invoke(target, parameters); }
		};
	}

	private static StringWriter debugLog() {
		StringWriter log = new StringWriter();
		// The expected output is captured from the target class's own logger, and setting DEBUG
		// here makes the debug lines appear whatever the global configuration is.
		Logger logger = Logger.getLogger(Target.class);
		logger.setLevel(Level.DEBUG);
		// The %m%n layout keeps only the message and a newline, which is the form the expected
		// strings are written in.
		logger.addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
		return log;
	}

	@Test
	public void logsTheParametersAndTheResponseOfAWrappedCall() throws Exception {
		StringWriter log = debugLog();
		Method login = Target.class.getMethod("login", String.class, String.class, byte[].class, String[].class);

		Object response = new DebugRequestAndResponseInterceptor().protocolInvocationOfMethod(call(new Target(), login,
				"secret", "alice", "token".getBytes(StandardCharsets.UTF_8), new String[] { "admin", "user" }));

		assertEquals("welcome alice", response);
		// The password is replaced because it is marked ObscureToLog, the byte array is shown as
		// its text, and the role array is shown as bracketed items.
		assertEquals("received [***-OBSCURED-***,alice,token,[admin,user]]\n"
				+ "response to request is \"welcome alice\"\n", log.toString());
	}

	@Test
	public void aPrimitiveArrayParameterIsLoggedAndTheCallGoesOn() throws Exception {
		StringWriter log = debugLog();
		Method sum = Target.class.getMethod("sum", int[].class);

		// The cast passes the int array as the single varargs element.
		Object response = new DebugRequestAndResponseInterceptor().protocolInvocationOfMethod(call(new Target(), sum,
				(Object) new int[] { 2, 3 }));

		assertEquals(5, response);
		// The sum 2 + 3 = 5 comes back boxed as an Integer, so it equals 5 here, and its string
		// form appears in quotes in the log.
		assertEquals("received [[2,3]]\nresponse to request is \"5\"\n", log.toString());
	}
}
