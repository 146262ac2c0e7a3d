package com.dalvavio.mobilecontrol.server.transition;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.List;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Stateful bean whose EXTENDED persistence context keeps entities managed across calls. Methods
 * run outside a transaction unless they say otherwise.
 */
@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( {DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class} )
public class TransitionGateway implements Serializable {
    private static final long serialVersionUID = 5218506195353531812L;
    
    @Inject
    private Logger logger;
    
    @PersistenceContext(type=PersistenceContextType.EXTENDED)
    private EntityManager em;

    // An existing transition is not merged here. Its updatedBy change is written only if this
    // bean's extended context already manages it.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void save(Transition transition, String modifier){
        if(transition.getTransitionId()==null){
            transition.setInsertedBy(modifier);
            em.persist(transition);
        }else{
            transition.setUpdatedBy(modifier);
        }
    }
    
    public Transition find(Long transitionId,Long customerId) {
        // Detaches everything this bean holds, so the query reloads state written by other
        // transactions instead of returning cached instances.
        em.clear(); //clear the persistence context before querying
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find",Transition.class);
        tq.setParameter("param1", transitionId);
        tq.setParameter("param2", customerId);
        // Throws if no transition or more than one matches the id and customer pair.
        return tq.getSingleResult();
    }
    
    
    /**
     * Delete the given transition and starts the next transition for this device.
     * @param transition The transition to delete
     * @param modifier The modifier who triggered this method call
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void delete(Transition transition,String modifier){
        // refresh needs a managed entity and discards any unsaved changes on it. A null or
        // detached transition fails here.
        em.refresh(transition); //reload the transition
        transition.setUpdatedBy(modifier);
        // Checked before remove, so a task bundle member is never removed by this method.
        if(transition.getAssociatedTaskBundleTask()!=null){
            //this transition must not be deleted now
            throw new PersistenceException("could not delete "+transition+" because it is associated with a task bundle transition");
        }
        em.remove(transition);
        
        //Starts the next planned transition for this device(if available)
        TransitionUtils.startNextDelayedTransition(transition.getDevice(),em,logger);
    }
    
    /**
     * Delete the given transitions.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteTransitions(List<Long> transitionIds,String modifier){
        // delete is called on this instance, not through the container, so its REQUIRES_NEW starts
        // no separate transaction. All ids share one transaction, and one failure stops the whole
        // list.
        for (Long transitionId : transitionIds) {
            // An unknown id gives null, which then fails in delete's refresh.
            Transition tmpTransition=em.find(Transition.class,transitionId);
            delete(tmpTransition, modifier);
        }
    }
    
    // The container discards this bean instance after destroy returns.
    @Remove
    public void destroy(){
        em.clear();
    }
    
    
    /**
     * remove managed objects from the persistence context
     */
    public void clean(){
        em.clear();
    }

}
