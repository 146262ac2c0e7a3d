/*
 * Thin dependent-scoped facade that passes calls straight to OsList for listings and OsGateway for
 * the default OS, adding only its interceptors. It keeps no state besides the two injected beans.
 */
package com.dalvavio.mobilecontrol.server.os;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.ServiceExceptionInterceptor;

import java.io.Serializable;
import java.util.List;

import javax.ejb.EJB;
import javax.enterprise.context.Dependent;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class OsService implements Serializable {
	
	private static final long serialVersionUID = -6316186098360496764L;
	
	@EJB private OsGateway osGateway;
	@EJB private OsList osList;
	
	public List<Os> list() {
		return osList.list();
	}
	
	public List<Os> list(final OsPlatform platform) {
		return osList.list(platform);
	}
	
	// Whatever getDefault raises when a platform lacks exactly one default row propagates through
	// here.
	public Os getDefaultOs(final OsPlatform platform) {	    
		return osGateway.getDefault(platform);
	}
	
}
