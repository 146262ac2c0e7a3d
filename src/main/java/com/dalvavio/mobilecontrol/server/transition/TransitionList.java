/*
 * Read-only lookups of Transition entities, each binding its arguments to a named query and
 * returning the query's results. The bean is stateless, and the class-level NOT_SUPPORTED
 * attribute runs most methods with no transaction, so the transaction-scoped EntityManager returns
 * entities that are detached once the call ends. Only the two property-based searches run inside a
 * transaction. Named parameters are numbered param1, param2 and so on, and that numbering does not
 * always follow the method's argument order.
 */
package com.dalvavio.mobilecontrol.server.transition;

import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( {DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class} )
public class TransitionList implements Serializable {
    private static final long serialVersionUID = 3335191617729672831L;
    
    // Status codes bound as the third parameter of the date-bounded query; Arrays.asList gives a
    // fixed-size list, so an add or remove on it would throw UnsupportedOperationException.
    final private static List<Integer> STATES_FOR_ARCHIVE = Arrays.asList(100, 106 , -3);

    // No context type is given, so this is the default transaction-scoped context, injected by the
    // container.
    @PersistenceContext
    private EntityManager em;

    // Binds only the customer id; a call with one Long selects this overload, while two Longs
    // select the device overload below.
    public List<Transition> list(Long customerId){
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_customer",Transition.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }
    
    /**
     * get all transitions younger than the given date or not yet finished.
     * @param date the borderline for transitions for the result list
     * @param customerId customer for whom query data
     * @return list of the matching transitions
     */
    public List<Transition> list(Date date,Long customerId){
        // The customer goes to param1 and the cut-off date to param2, the reverse of the argument
        // order, with the fixed archive statuses as param3.
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_younger_than_given_date_or_state_not_finished",Transition.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", date);
        tq.setParameter("param3", STATES_FOR_ARCHIVE); 
        return tq.getResultList();
    }
    
    public List<Transition> listWithoutGivenExecutors(List<String> executorNodes, List<Integer> status) {
        // The status list binds to param1 and the executor nodes to param2, again swapped relative
        // to the method parameters; both are bound as collections.
        TypedQuery<Transition> tQuery = em.createNamedQuery( "Transition.select_all_without_executor", Transition.class );
        tQuery.setParameter( "param1", status );
        tQuery.setParameter( "param2", executorNodes );
        return tQuery.getResultList();
    }
    
    public List<Transition> list(Long deviceId,Long customerId){
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_deviceId",Transition.class);
        tq.setParameter("param1", deviceId);
        tq.setParameter("param2", customerId);
        return tq.getResultList();
    }
    
    public List<Transition> list(Long deviceId,Long customerId,List<Integer> states){
        // Same bindings as the two-Long overload, with the given status list added as param3 to
        // narrow the result.
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_device_with_status",Transition.class);
        tq.setParameter("param1", deviceId);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", states);
        return tq.getResultList();
    }
    
    // REQUIRED overrides the class default, so this search joins the caller's transaction or
    // starts one, and its results stay managed only while that transaction lasts.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Transition> listByTwoPropertiesAndCustomerName(String customerName, String propKey1, String propValue1, String propKey2, String propValue2)
    {
        TypedQuery<Transition> query = em.createNamedQuery("Transition.selectByTwoPropertiesAndCustomerName", Transition.class);
        query.setParameter("customerName", customerName);
        query.setParameter("propKey1", propKey1);
        query.setParameter("propValue1", propValue1);
        query.setParameter("propKey2", propKey2);
        query.setParameter("propValue2", propValue2);
        
        return query.getResultList();
    }
    
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Transition> listByTwoProperties(String propKey1, String propValue1, String propKey2, String propValue2)
    {
        TypedQuery<Transition> query = em.createNamedQuery("Transition.selectByTwoProperties", Transition.class);
        query.setParameter("propKey1", propKey1);
        query.setParameter("propValue1", propValue1);
        query.setParameter("propKey2", propKey2);
        query.setParameter("propValue2", propValue2);
        
        return query.getResultList();
    }
    
    // The device must be non-null because its id is read before the query runs; only the id is
    // bound, not the entity.
    public int countTransitionsByDeviceAndStatusWhichAreNotPartOfATaskbundle(Device device,List<Integer> status){
        TypedQuery<Number> tq = em.createNamedQuery("Transition.countByDeviceAndStatusWhichAreNotPartOfTaskbundle",Number.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", status);
        // Reading the count as Number accepts either Long or Integer from the provider; intValue
        // then narrows it, so a count above Integer.MAX_VALUE would wrap.
        int result= tq.getSingleResult().intValue();
        return result;
    }
    

}
