package com.dalvavio.mobilecontrol.server.mdmuser.failedlogin;

import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;

import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.interceptor.Interceptors;

@RequestScoped
@Interceptors({DebugMethodCallInterceptor.class})
public class FailedLoginService {
    
    @EJB private FailedLoginGateway failedLoginGateway;
    
    /**
     * Gets the {@link FailedLogin} with the given id.
     * 
     * The {@link FailedLogin} object will be removed from the database before it 
     * is returned.
     * 
     * @param id to identify an entity
     * @return entity or null
     * @throws PersistenceOperationException on any database problem
     * @throws ConcurrentModificationException on any concurrent modification (transaction problem)
     */
    public FailedLogin getAndRemove(String id) throws 
    PersistenceOperationException, 
    ConcurrentModificationException {
        // Find and delete are two calls on the same gateway bean, so the entity loaded here is
        // still managed when it is removed.
        FailedLogin fl = failedLoginGateway.find(id);
        // Passing null is allowed and does nothing, so an unknown id returns null without an
        // exception.
        failedLoginGateway.delete(fl);
        return fl;
    }
    
    // Ends the stateful gateway together with this request-scoped bean, so its extended context
    // does not outlive the request.
    @PreDestroy
    public void destroy(){
        failedLoginGateway.destroy();
    }

}
