package com.dalvavio.mobilecontrol.server.enrollment;

import com.dalvavio.mobilecontrol.server.cluster.ClusterNodeController;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.device.ManagedState;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.transition.Transition;
import com.dalvavio.mobilecontrol.server.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.transition.TransitionUtils;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.Asynchronous;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.RandomStringUtils;
import org.jboss.logging.Logger;

/**
 * Methods run without a transaction unless they declare their own attribute; the entry points
 * below either open REQUIRES_NEW or join REQUIRED.
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class EnrollmentWizard implements Serializable {

    private static final long            serialVersionUID = -5367047382988180084L;

    /**
     * 22 lower-case letters, without i, j, l and o. A token is 6 of these plus 2 digits, e.g.
     * "kmxapt47", giving 22^6 × 100 = 11,337,990,400 possible tokens. Windows enrollment passwords
     * are 8 of these letters.
     */
    private static final char[]          PASSWORD_CHARS   = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'k', 'm', 'n',
            'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

    private static final SecureRandom    SECURE_RANDOM    = new SecureRandom();

    @PersistenceContext
    private EntityManager                em;

    @Inject
    private Logger                       logger;

    @Inject
    private ClusterNodeController        clusterNodeController;

    @Resource
    private SessionContext               sc;

    /**
     * Container reference set in init. Calling getTransitionsForEnrollmentToken through it applies
     * that method's REQUIRED attribute and the interceptor, which a plain call on this would skip.
     */
    private EnrollmentWizard             me;

    @PostConstruct
    public void init() {
        // reference to this bean through the container, so calls on it pass through the container
        me = sc.getBusinessObject(EnrollmentWizard.class);
    }

    /**
     * Enroll multiple devices. Enrollment is processed asynchronously.
     * 
     * @param deviceIds
     *            list with device ids to enroll
     * @param scheduledDate
     *            the date when the devices should be enrolled
     * @param customerId
     *            current session customer
     * @param createdBy
     *            current session user
     * @param transitionCreator
     * 
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void enrollDevices(List<Long> deviceIds, Date scheduledDate, Long customerId, String createdBy,
            TransitionCreator transitionCreator) {
        for (Long deviceId : deviceIds) {
            // Any runtime exception of one device is caught, so a failing device, another
            // customer's or an unknown one, is logged and the loop moves on with the remaining ids.
            try {
                // Called on this rather than through me, so the container does not apply
                // enrollDevice's attribute; every device runs inside this method's single
                // REQUIRES_NEW transaction.
                enrollDevice(deviceId, scheduledDate, customerId, createdBy, transitionCreator);
            } catch (RuntimeException e) {
                String msg = "could not create enrollment transitions for multiple devices";
                logger.error(msg, e);
            }
        }
    }

    /**
     * Generate a new random enrollment token
     * 
     */
    public static String generateEnrollmentToken() {
        // generate an enrollment token
        return RandomStringUtils.random(6, 0, PASSWORD_CHARS.length, false, false, PASSWORD_CHARS, SECURE_RANDOM)
                + RandomStringUtils.random(2, 0, 0, false, true, null, SECURE_RANDOM);
    }

    /**
     * Creates a transition to enroll a device.
     * 
     * @param deviceId
     *            the id of the device to enroll
     * @param scheduledDate
     *            the transition scheduled date
     * @param customerId
     *            current session customer
     * @param createdBy
     *            current session user
     * @param transitionCreator
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Transition enrollDevice(Long deviceId, Date scheduledDate, Long customerId, String createdBy,
            TransitionCreator transitionCreator) throws PersistenceOperationException {
        try {
            // An unknown deviceId makes find return null, and the customer check then throws
            // NullPointerException.
            Device device = em.find(Device.class, deviceId);

            logger.info("starting enrollment of " + device);

            // check customer
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                // Raised for a device outside the session customer. It is not a
                // PersistenceException, so it passes through the catch below unchanged.
                throw new SecurityException("could not create enrollment transition for " + device
                        + " with session customer id" + customerId);
            }

            String enrollmentToken = null;
            boolean alreadyExists = false;

            // Draws again until no stored transition carries the token.
            do {
                // generate new random enrollment token
                enrollmentToken = generateEnrollmentToken();

                // check if a enrollment transition with this token exists
                // (token collision)
                alreadyExists = !me.getTransitionsForEnrollmentToken(enrollmentToken).isEmpty();
            } while (alreadyExists);

            Transition transition = TransitionUtils.createEnrollmentTransition(device, enrollmentToken, scheduledDate,
                    clusterNodeController.getRandomActiveNodeName(), createdBy, transitionCreator);

            // Windows Phone and Windows desktop devices also get an 8-letter enrollment password
            // and an enrollment user. The user is the assigned user's display name, or 6 random
            // digits when no user is set.
            if (device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform()) {
                transition.setProperty("enrollmentPassword",
                        RandomStringUtils.random(8, 0, PASSWORD_CHARS.length, false, false, PASSWORD_CHARS,
                                SECURE_RANDOM));
                if (device.getUser() != null) {
                    transition.setProperty("enrollmentUser", device.getUser().getDisplayName());
                } else {
                    transition.setProperty("enrollmentUser", RandomStringUtils.randomNumeric(6));
                }
            }

            // initial transition state
            transition.updateTransitionState(0, 0, createdBy);

            // Checks run after the initial state is set, and only the first match applies, so a
            // managed device is cancelled as managed even when it also lacks an email. The
            // cancelled transition is still persisted below.
            if (device.getManagedState() == ManagedState.managed) {
                logger.info("cancelling device enrollment because " + device + " is already managed");
                transition.updateTransitionState(-3, -54, createdBy);
            } else if ((device.getEmail() == null) || device.getEmail().isEmpty()) {
                logger.info("cancelling device enrollment because " + device + " has no email address");
                transition.updateTransitionState(-3, -52, "system");
            }

            // Persisted whether cancelled or not, and returned to the caller.
            em.persist(transition);

            return transition;
        } catch (PersistenceException e) {
            throw new PersistenceOperationException(
                    "could not create enrollment transition for device with id " + deviceId, e);
        }
    }

    /**
     * Creates a transition to reconfigure SMC App.
     * 
     * @param deviceId
     *            the id of the device to reconfigure
     * @param scheduledDate
     *            the transition scheduled date
     * @param customerId
     *            current session customer
     * @param createdBy
     *            current session user
     * @param transitionCreator
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Transition reconfigureSmcApp(Long deviceId, Date scheduledDate, Long customerId, String createdBy,
            TransitionCreator transitionCreator) throws PersistenceOperationException {
        try {
            Device device = em.find(Device.class, deviceId);

            // check customer
            if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
                throw new SecurityException("could not create reconfigure smc app transition for " + device
                        + " with session customer id" + customerId);
            }

            String enrollmentToken = null;
            boolean alreadyExists = false;

            do {
                // generate new random enrollment token
                enrollmentToken = generateEnrollmentToken();

                // check if a enrollment transition with this token exists
                // (token collision)
                alreadyExists = !me.getTransitionsForEnrollmentToken(enrollmentToken).isEmpty();
            } while (alreadyExists);

            Transition transition = TransitionUtils.createReconfigureSMCAppTransition(device, enrollmentToken,
                    scheduledDate, clusterNodeController.getRandomActiveNodeName(), createdBy, transitionCreator);

            // initial transition state
            transition.updateTransitionState(0, 0, createdBy);

            // Only Windows Phone and iOS devices may be reconfigured. The platform check comes
            // first, then managed state, then email, and only the first failure is recorded.
            if (!device.getOs().isWinPhonePlatform() && !device.getOs().isIosPlatform()) {
                logger.info("cancelling transition because " + device + " has wrong OsPlatform");
                transition.updateTransitionState(-3, -64, "system");
            } else if (device.getManagedState() != ManagedState.managed) {
                logger.info("cancel reconfigure smc app because " + device + " is not managed");
                transition.updateTransitionState(-3, -55, "system");
            } else if ((device.getEmail() == null) || device.getEmail().isEmpty()) {
                logger.info("cancel reconfigure smc app because " + device + " has no email address");
                transition.updateTransitionState(-3, -52, "system");
            }

            em.persist(transition);

            return transition;
        } catch (PersistenceException e) {
            throw new PersistenceOperationException(
                    "could not create reconfigure smc app transition for device with id " + deviceId, e);
        }
    }

    /**
     * Reconfigure SMC App on multiple devices. Reconfiguration is processed asynchronously.
     * 
     * @param deviceIds
     *            list with device ids to reconfigure
     * @param scheduledDate
     *            the transition scheduled date
     * @param customerId
     *            current session customer
     * @param createdBy
     *            current session user
     * @param transitionCreator
     *            the trigger source
     * 
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void reconfigureSmcAppForDevices(List<Long> deviceIds, Date scheduledDate, Long customerId, String createdBy,
            TransitionCreator transitionCreator) {
        for (Long deviceId : deviceIds) {
            try {
                // As in enrollDevices, this is a direct call sharing this method's transaction,
                // and any runtime exception is logged per device.
                reconfigureSmcApp(deviceId, scheduledDate, customerId, createdBy, transitionCreator);
            } catch (RuntimeException e) {
                String msg = "could not create enrollment transition for device " + deviceId;
                logger.error(msg, e);
            }
        }
    }

    /**
     * Used for token collision checks, where any non-empty result means the token is taken.
     * enrollmentToken must not be null, or toString throws NullPointerException.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Transition> getTransitionsForEnrollmentToken(String enrollmentToken) {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectAllWithProps", Transition.class);
        // Binds the property key and the token value as the two parameters of the transition
        // property query.
        tq.setParameter("param1", "enrollmentToken");
        tq.setParameter("param2", enrollmentToken.toString());
        return tq.getResultList();
    }
}
