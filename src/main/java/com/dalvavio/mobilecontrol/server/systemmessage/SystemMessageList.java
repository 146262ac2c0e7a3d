package com.dalvavio.mobilecontrol.server.systemmessage;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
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
@Interceptors({ DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class SystemMessageList implements Serializable {

	private static final long serialVersionUID = -7157634726446977476L;
	
	// 1000*60*60*24 = 86,400,000 ms, which still fits in int arithmetic before widening to long.
	public long oneDayInMilliseconds = (1000*60*60*24);
	
	@PersistenceContext
	private EntityManager em;

	/*
	 * returns the list of all system messages. This list is sorted by start date
	 */
	public List<SystemMessage> listAllSortedByStartDate() {
		final TypedQuery<SystemMessage> tq = this.em.createNamedQuery("SystemMessage.selectAllSortedByStartDate",
				SystemMessage.class);
		return tq.getResultList();
	}
	
    /*
     * returns the list of datum for users. This list is sorted by start date
     */
    public List<SystemMessage> listVisibleForUsersForDateSortedByStartDate(Date date) {
        final TypedQuery<SystemMessage> tq = this.em.createNamedQuery("SystemMessage.selectAllVisibleForUsersByIntervalSortedByStartDate",
                SystemMessage.class);
        // The same instant is bound to both parameters; the named query defines how they bound the
        // visibility interval.
        tq.setParameter("param1", date);
        tq.setParameter("param2", date);
        return tq.getResultList();
    }

    /*
     * returns the list of datum for admins. This list is sorted by start date
     */
    public List<SystemMessage> listVisibleForAdminsForDateSortedByStartDate(Date date) {
        final TypedQuery<SystemMessage> tq = this.em.createNamedQuery("SystemMessage.selectAllVisibleForAdminsByIntervalSortedByStartDate",
                SystemMessage.class);
        tq.setParameter("param1", date);
        tq.setParameter("param2", date);
        return tq.getResultList();
    }

    /*
     * returns current date
     */
    public Date getCurrentDate(){
        Date dateStart = new Date();
        return dateStart;
    }
    
    /*
     * returns the given date + 24h
     */
    public Date getDateIn24Hours(Date dateStart){
        // A start of t ms gives t + 86,400,000. This is a fixed offset, so across a
        // daylight-saving change it is not the same wall-clock time next day.
        Date dateEnd = new Date(dateStart.getTime() + oneDayInMilliseconds);
        return dateEnd;
    }
    
    /*
     * returns the list of datum for user in next 24 hours. This list is sorted by start date
     */
    public List<SystemMessage> listVisibleForUsersForNext24HoursSortedByStartDate() {
        // Only the upper limit is passed, so messages that started in the past also qualify unless
        // the named query excludes them.
        final TypedQuery<SystemMessage> tq = this.em.createNamedQuery("SystemMessage.selectAllVisibleForUsersWhereStartDateIsLowerThanSortedByStartDate",
                SystemMessage.class);
        Date dateStart = getCurrentDate();
        Date dateEnd = getDateIn24Hours(dateStart);
        
        tq.setParameter("param1", dateEnd);
        return tq.getResultList();
    }
    
    /*
     * returns the list of datum for admin in next 24 hours. This list is sorted by start date
     */
    public List<SystemMessage> listVisibleForAdminsForNext24HoursSortedByStartDate() {
        final TypedQuery<SystemMessage> tq = this.em.createNamedQuery("SystemMessage.selectAllVisibleForAdminsWhereStartDateIsLowerThanSortedByStartDate",
                SystemMessage.class);
        Date dateStart = getCurrentDate();
        Date dateEnd = getDateIn24Hours(dateStart);
        
        tq.setParameter("param1", dateEnd);
        return tq.getResultList();
    }

	// REQUIRED overrides the class default, so a call from syncSystemMessages reads inside that
	// caller's transaction.
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public List<SystemMessage> listByIds(List<Long> ids) {
		final TypedQuery<SystemMessage> tq = this.em.createNamedQuery("SystemMessage.selectByIds",
				SystemMessage.class);
        // Callers pass a non-empty list; syncSystemMessages checks this before calling.
        tq.setParameter("param1", ids);
		return tq.getResultList();
	}

}
