/*
 * Looks up and counts devices, installed apps, installed profiles and MAC-address properties in a
 * stateless session bean. Almost every public method runs one named JPA query with bound
 * parameters and returns its result list or single result. listFilteredDevices instead builds a
 * Criteria query from a DeviceFilterSettings object. The methods share only the injected
 * EntityManager and the parameter-name constants and keep no other state, so they can be called in
 * any order. Several lookups switch to a query that takes no customer parameter when given
 * Customer.MTA_CUSTOMER_ID.
 */
package com.dalvavio.mobilecontrol.server.device;

import com.dalvavio.mobilecontrol.server.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.assignedobject.AssignedObject_;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.customer.Customer_;
import com.dalvavio.mobilecontrol.server.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.device.installedapp.InstalledApp_;
import com.dalvavio.mobilecontrol.server.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.device.installedprofile.InstalledProfile_;
import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup_;
import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.os.Os;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.os.Os_;
import com.dalvavio.mobilecontrol.server.tools.TimestampConstants;
import com.dalvavio.mobilecontrol.server.tools.filter.DeviceFilterSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.ListJoin;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

/**
 * Every call passes through the two interceptors, in the listed order, before it reaches the
 * method. The class-level NOT_SUPPORTED attribute applies to each method that does not declare its
 * own, so those methods run outside any transaction; methods marked REQUIRED join the caller's
 * transaction or start a new one.
 */
@Stateless
// change transaction attribute for this class
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class DeviceList
        implements Serializable {

    private static final long serialVersionUID = 5441749170236504396L;

    // These are the named-parameter names passed to setParameter below. Each must match a
    // placeholder of the same name in the query it is bound to, or setParameter throws
    // IllegalArgumentException. They are package-private, so other classes in this package can
    // bind the same names.
    static final String PARAM_ONE = "param1";
    static final String PARAM_TWO = "param2";
    static final String PARAM_THREE = "param3";
    static final String USER_ID = "userId";
    static final String CUSTOMER_ID = "customerId";
    static final String PROP_VALUE2 = "propValue2";
    static final String PROP_KEY2 = "propKey2";
    static final String PROP_VALUE1 = "propValue1";
    static final String PROP_KEY1 = "propKey1";
    static final String DEVICE_NAME = "deviceName";
    static final String CUSTOMER_NAME = "customerName";
    static final String OS_LIST = "osList";

    // The container injects this persistence context. In methods that run under NOT_SUPPORTED
    // there is no transaction, so the entities it loads are detached once the method call ends and
    // lazy associations on them may not load afterwards.
    @PersistenceContext
    private EntityManager em;

    /**
     * Count all devices in MDM Gateway.
     *
     * @return A number of devices/agents managed by the MDM Gateway
     */
    public Number countDevices() {
        TypedQuery<Number> tq;
        tq = em.createNamedQuery("Device.countAll", Number.class);
        // The raw Number from the count query is returned unchanged, so the caller chooses the
        // numeric type; the overloads below narrow it to int instead.
        return tq.getSingleResult();
    }

    /**
     * Count devices of a customer.
     *
     * @param customerId
     * @return
     */
    public int countDevices(long customerId) {
        TypedQuery<Number> tq;
        tq = em.createNamedQuery("Device.count", Number.class);
        // The literal "param1" is the same text as PARAM_ONE, so this query uses the same
        // placeholder name as the PARAM_ONE-based queries.
        tq.setParameter("param1", customerId);
        // intValue() narrows the count to int, so the value is exact only up to Integer.MAX_VALUE
        // devices.
        return tq.getSingleResult().intValue();
    }

    /**
     * Count devices assigned to a customer id.
     *
     * @param customerId
     * @return
     */
    public int countAssignedDevicesToCustomer(Long customerId) {
        TypedQuery<Number> tq;
        tq = em.createNamedQuery("Device.countAssignedToUser", Number.class);
        // Only the customer id is bound here, so the named query may declare just the :customerId
        // placeholder; binding any name it does not declare would throw.
        tq.setParameter(CUSTOMER_ID, customerId);

        return tq.getSingleResult().intValue();
    }

    /**
     * Count the devices of the given customer with the given user assigned.
     *
     * @param customerId The customer id.
     * @param userId     The user id.
     * @return The count of devices.
     */
    public int countDevicesOfUser(Long customerId, Long userId) {
        // The query must declare both :customerId and :userId. A null Long for either argument is
        // bound as SQL NULL rather than rejected here.
        TypedQuery<Number> tq = em.createNamedQuery("Device.countOfSpecifiedUser", Number.class);
        tq.setParameter(CUSTOMER_ID, customerId);
        tq.setParameter(USER_ID, userId);

        // As in countDevices(long), the count is narrowed to int by intValue().
        return tq.getSingleResult().intValue();
    }

    // Returns full Device entities for the customer bound to PARAM_ONE. listIds below runs a
    // sibling query with the same parameter that returns only Long ids, for callers that do not
    // need whole entities.
    public List<Device> list(Long customerId) throws PersistenceOperationException, ConcurrentModificationException {
        TypedQuery<Device> tq;
        tq = em.createNamedQuery("Device.selectAll", Device.class);
        tq.setParameter(PARAM_ONE, customerId);
        return tq.getResultList();
    }

    public List<Long> listIds(Long customerId) throws PersistenceOperationException, ConcurrentModificationException {
        TypedQuery<Long> tq;
        // The result type is Long, so the named query must select a single id column;
        // createNamedQuery rejects a query whose result type does not match Long.class.
        tq = em.createNamedQuery("Device.selectAllIdsByCustomerId", Long.class);
        tq.setParameter(PARAM_ONE, customerId);
        return tq.getResultList();
    }

    // JPA allows a collection-valued parameter only inside an IN expression, so the whole
    // deviceIds list is bound to PARAM_ONE as one value and the query matches devices whose id is
    // in that list.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listDevicesByIds(List<Long> deviceIds) throws PersistenceOperationException, ConcurrentModificationException {
        TypedQuery<Device> tq;
        tq = em.createNamedQuery("Device.selectByDeviceIds", Device.class);
        tq.setParameter(PARAM_ONE, deviceIds);
        return tq.getResultList();
    }

    // Same IN-list binding as listDevicesByIds, with the customer id on PARAM_TWO as a second
    // restriction. Each id is returned only if the query's customer condition also holds for it.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listDevicesByDeviceIdAndCustomerId(List<Long> deviceIds, Long customerId) throws PersistenceOperationException, ConcurrentModificationException {
        TypedQuery<Device> tq;
        tq = em.createNamedQuery("Device.selectByDeviceIdsAndCustomerId", Device.class);
        tq.setParameter(PARAM_ONE, deviceIds);
        tq.setParameter(PARAM_TWO, customerId);
        return tq.getResultList();
    }

    /**
     * Lists all MAC addresses. If the customerId equals {@link Customer#MTA_CUSTOMER_ID} the method lists all Mac addresses of the database.<br>
     * Returns a list of {@link DeviceProperty}s.
     *
     * @param customerId
     * @return
     */
    public List<DeviceProperty> listMacAddresses(Long customerId) {

        TypedQuery<DeviceProperty> tq;
        // The constant is the receiver of equals, so a null customerId simply falls through to the
        // per-customer query. The MTA query binds no parameter at all.
        if (Customer.MTA_CUSTOMER_ID.equals(customerId)) {
            tq = em.createNamedQuery("DeviceProperty.selectAllMac", DeviceProperty.class);
            return tq.getResultList();
        }

        // This per-customer query takes the customer id on PARAM_ONE; with a null id it binds SQL
        // NULL.
        tq = em.createNamedQuery("DeviceProperty.selectAllMacByCustomer", DeviceProperty.class);
        tq.setParameter(PARAM_ONE, customerId);
        return tq.getResultList();
    }

    /**
     * Lists all devices with the given device property key and a value lower than the given value.
     *
     * @param deviceProperty
     * @param deviceValue
     * @return
     * @throws com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException
     * @throws com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listDevicesWithPropertyLowerValue(String deviceProperty, String deviceValue) throws PersistenceOperationException, ConcurrentModificationException {
        // Both arguments are bound as Strings, and DeviceProperty.value is a text column
        // (listFilteredDevices LIKE-matches it). Any lower-than test the query makes on these
        // values is therefore a text comparison, in which "10" sorts before "9".
        TypedQuery<Device> tq;
        tq = em.createNamedQuery("DeviceProperty.selectByKeyAndLowerValue", Device.class);
        tq.setParameter(PARAM_ONE, deviceProperty);
        tq.setParameter(PARAM_TWO, deviceValue);
        return tq.getResultList();
    }

    /**
     * Count all devices with the given device property key and value.
     *
     * @param deviceProperty The property key
     * @param deviceValue    The value of property key
     * @return The number of devices
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Number countDevicesWithPropertyValue(String deviceProperty, String deviceValue) {
        // Returns the raw Number count, like countDevices(), so no narrowing happens here.
        TypedQuery<Number> tq = em.createNamedQuery("DeviceProperty.countByKeyAndValue", Number.class);
        tq.setParameter(PARAM_ONE, deviceProperty);
        tq.setParameter(PARAM_TWO, deviceValue);
        return tq.getSingleResult();
    }

    /**
     * Count all devices of the given customer with the given device property key and value.
     *
     * @param customerId
     * @param deviceProperty
     * @param deviceValue
     * @return The number of devices
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Number countDevicesWithPropertyValueForCustomer(Long customerId, String deviceProperty, String deviceValue) {
        // Parameter order differs from the argument order: key goes to PARAM_ONE, value to
        // PARAM_TWO, and the customer id, though it is the first argument, goes to PARAM_THREE.
        TypedQuery<Number> tq = em.createNamedQuery("DeviceProperty.countByKeyAndValueAndCustomer", Number.class);
        tq.setParameter(PARAM_ONE, deviceProperty);
        tq.setParameter(PARAM_TWO, deviceValue);
        tq.setParameter(PARAM_THREE, customerId);
        return tq.getSingleResult();
    }

    /**
     * Lists all unique installed apps of the specified {@link com.dalvavio.mobilecontrol.server.os.OsPlatform}.
     *
     * @param customerId  The customer id. Pass {@link Customer#MTA_CUSTOMER_ID} if no specific customer is relevant.
     * @param osPlatform  The {@link com.dalvavio.mobilecontrol.server.os.OsPlatform} that limits the result.
     * @return A list of unique {@link InstalledApp}s.
     */
    public List<InstalledApp> listInstalledAppsByPlatform(Long customerId, OsPlatform osPlatform) {
        TypedQuery<InstalledApp> tq;

        // The MTA variant binds the platform to PARAM_ONE. The per-customer variant below moves
        // the platform to PARAM_TWO and puts the customer id on PARAM_ONE, so the two queries do
        // not share a parameter layout.
        if (Customer.MTA_CUSTOMER_ID.equals(customerId)) {
            tq = em.createNamedQuery("InstalledApp.select_unique_mta_by_platform", InstalledApp.class);
            tq.setParameter(PARAM_ONE, osPlatform);
            return tq.getResultList();
        }

        tq = em.createNamedQuery("InstalledApp.select_unique_by_platform", InstalledApp.class);
        tq.setParameter(PARAM_ONE, customerId);
        tq.setParameter(PARAM_TWO, osPlatform);
        return tq.getResultList();
    }

    /**
     * Lists all installed profiles of the specified {@link com.dalvavio.mobilecontrol.server.os.OsPlatform}.
     *
     * @param customerId The customer id. Pass {@link Customer#MTA_CUSTOMER_ID} if no specific customer is relevant.
     * @param osPlatform The {@link com.dalvavio.mobilecontrol.server.os.OsPlatform} that limits the result.
     * @return A list of {@link InstalledProfile}s.
     */
    public List<InstalledProfile> listInstalledProfilesByPlatform(Long customerId, OsPlatform osPlatform) {
        TypedQuery<InstalledProfile> tq;

        if (Customer.MTA_CUSTOMER_ID.equals(customerId)) {
            // Named queries are looked up by their exact string, so this spelling must match the
            // name declared on the entity. createNamedQuery throws IllegalArgumentException for a
            // name it does not know.
            tq = em.createNamedQuery("InstaledProfile.select_all_mta_by_platform", InstalledProfile.class);
            tq.setParameter(PARAM_ONE, osPlatform);
            return tq.getResultList();
        }

        // The per-customer profile query uses the same layout as the installed-app lookup:
        // customer on PARAM_ONE, platform on PARAM_TWO.
        tq = em.createNamedQuery("InstaledProfile.select_all_by_platform", InstalledProfile.class);
        tq.setParameter(PARAM_ONE, customerId);
        tq.setParameter(PARAM_TWO, osPlatform);
        return tq.getResultList();
    }

    /**
     * Lists all installed iOS profiles filtered by the provisioning profile flag.
     *
     * @param customerId           The customer id. Pass {@link Customer#MTA_CUSTOMER_ID} if no specific customer is relevant.
     * @param isProvisioningProfil <code>true</code> if the profile is a provisioning profile.
     * @return A list of {@link InstalledProfile}s.
     */
    public List<InstalledProfile> listInstalledProvisioningProfiles(Long customerId, Boolean isProvisioningProfil) {
        TypedQuery<InstalledProfile> tq;

        if (Customer.MTA_CUSTOMER_ID.equals(customerId)) {
            tq = em.createNamedQuery("InstaledProfile.select_all_mta_ios_provisioning_profiles", InstalledProfile.class);
            // The Boolean flag is bound as given; a null flag is bound as SQL NULL, and an
            // equality test against NULL matches no row.
            tq.setParameter(PARAM_ONE, isProvisioningProfil);
            return tq.getResultList();
        }

        tq = em.createNamedQuery("InstaledProfile.select_all_ios_provisioning_profiles", InstalledProfile.class);
        tq.setParameter(PARAM_ONE, customerId);
        tq.setParameter(PARAM_TWO, isProvisioningProfil);
        return tq.getResultList();
    }

    // Builds the WHERE clause as the AND of a customer restriction plus one predicate for each
    // filter that is set, then returns the distinct matches sorted by device name in ascending
    // order. deviceFilterSettings itself must not be null, because its getters are called without
    // a check. Any filter field left null, and any empty id list, is left out of the query. With
    // every filter unset, the result is all devices whose group belongs to customerId.
    public List<Device> listFilteredDevices(Long customerId, DeviceFilterSettings deviceFilterSettings) throws PersistenceOperationException, ConcurrentModificationException {

        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        CriteriaQuery<Device> criteriaQuery = criteriaBuilder.createQuery(Device.class);
        Root<Device> device = criteriaQuery.from(Device.class);
        List<Predicate> predicates = new ArrayList<>();
        // Navigating deviceGroup and then customer with get() creates inner joins. A device with
        // no group, or whose group has no customer, therefore never matches, whatever the other
        // filters say.
        predicates.add(
                criteriaBuilder.equal(device.get(Device_.deviceGroup).get(DeviceGroup_.customer).get(Customer_.customerId), customerId));

        if (deviceFilterSettings.getManagedState() != null) {
            // Asking for notManaged widens the filter to five states. For example, a wiped or
            // checkedOut device is returned for notManaged, but not for an exact request of
            // managed.
            if (deviceFilterSettings.getManagedState().equals(ManagedState.notManaged)) {
                predicates.add(criteriaBuilder.or(
                        criteriaBuilder.equal(device.get(Device_.managedState), ManagedState.notManaged),
                        criteriaBuilder.equal(device.get(Device_.managedState), ManagedState.decommissioned),
                        criteriaBuilder.equal(device.get(Device_.managedState), ManagedState.wiped),
                        criteriaBuilder.equal(device.get(Device_.managedState), ManagedState.checkedOut),
                        criteriaBuilder.equal(device.get(Device_.managedState), ManagedState.enrolling)
                ));
            } else {
                // Any other managed state must match exactly.
                predicates.add(
                        criteriaBuilder.equal(device.get(Device_.managedState), deviceFilterSettings.getManagedState())
                );
            }
        }
        if (deviceFilterSettings.getCompliant() != null) {
            predicates.add(
                    criteriaBuilder.equal(device.get(Device_.compliant), deviceFilterSettings.getCompliant())
            );
        }
        if (deviceFilterSettings.getComplianceViolationSeverity() != null) {
            predicates.add(
                    criteriaBuilder.equal(device.get(Device_.complianceViolationSeverity), deviceFilterSettings.getComplianceViolationSeverity())
            );
        }
        if (deviceFilterSettings.getDeviceOwner() != null) {
            predicates.add(
                    criteriaBuilder.equal(device.get(Device_.deviceOwner), deviceFilterSettings.getDeviceOwner())
            );
        }
        if (deviceFilterSettings.getEasState() != null) {
            // ALLOWED_BY_ADMIN also matches ALLOWED_BY_COMPLIANCE, and DENIED_BY_ADMIN also
            // matches DENIED_BY_COMPLIANCE. Any other EAS value, including the two compliance
            // values themselves, adds no predicate, so the EAS filter is then ignored.
            if (EASState.ALLOWED_BY_ADMIN.equals(deviceFilterSettings.getEasState())) {
                predicates.add(criteriaBuilder.or(
                        criteriaBuilder.equal(device.get(Device_.easState), EASState.ALLOWED_BY_ADMIN),
                        criteriaBuilder.equal(device.get(Device_.easState), EASState.ALLOWED_BY_COMPLIANCE)));
            } else if (EASState.DENIED_BY_ADMIN.equals(deviceFilterSettings.getEasState())) {
                predicates.add(criteriaBuilder.or(
                        criteriaBuilder.equal(device.get(Device_.easState), EASState.DENIED_BY_ADMIN),
                        criteriaBuilder.equal(device.get(Device_.easState), EASState.DENIED_BY_COMPLIANCE)));
            }
        }
        if (deviceFilterSettings.getNacState() != null) {
            // The NAC filter uses the same widening as the EAS filter; any value other than the
            // two admin states leaves the NAC filter out.
            if (NACState.ALLOWED_BY_ADMIN.equals(deviceFilterSettings.getNacState())) {
                predicates.add(criteriaBuilder.or(
                        criteriaBuilder.equal(device.get(Device_.nacState), NACState.ALLOWED_BY_ADMIN),
                        criteriaBuilder.equal(device.get(Device_.nacState), NACState.ALLOWED_BY_COMPLIANCE)));
            } else if (NACState.DENIED_BY_ADMIN.equals(deviceFilterSettings.getNacState())) {
                predicates.add(criteriaBuilder.or(
                        criteriaBuilder.equal(device.get(Device_.nacState), NACState.DENIED_BY_ADMIN),
                        criteriaBuilder.equal(device.get(Device_.nacState), NACState.DENIED_BY_COMPLIANCE)));
            }
        }
        if (deviceFilterSettings.getSmeState() != null) {
            // The SME filter uses the same rule again: each admin state also covers its compliance
            // counterpart, and other values add nothing.
            if (SMEState.ALLOWED_BY_ADMIN.equals(deviceFilterSettings.getSmeState())) {
                predicates.add(criteriaBuilder.or(
                        criteriaBuilder.equal(device.get(Device_.smeState), SMEState.ALLOWED_BY_ADMIN),
                        criteriaBuilder.equal(device.get(Device_.smeState), SMEState.ALLOWED_BY_COMPLIANCE)));
            } else if (SMEState.DENIED_BY_ADMIN.equals(deviceFilterSettings.getSmeState())) {
                predicates.add(criteriaBuilder.or(
                        criteriaBuilder.equal(device.get(Device_.smeState), SMEState.DENIED_BY_ADMIN),
                        criteriaBuilder.equal(device.get(Device_.smeState), SMEState.DENIED_BY_COMPLIANCE)));
            }
        }
        // Unlike the EAS, NAC and SME filters, the SSP state is compared exactly, with no
        // widening.
        if (deviceFilterSettings.getSspState() != null) {
            predicates.add(
                    criteriaBuilder.equal(device.get(Device_.sspState), deviceFilterSettings.getSspState())
            );
        }

        // The OS filter applies only if at least one of the four platform lists is non-empty. Four
        // null or empty lists add no restriction, instead of producing an IN over nothing.
        if ((deviceFilterSettings.getOssAndroid() != null && !deviceFilterSettings.getOssAndroid().isEmpty()) ||
                (deviceFilterSettings.getOssWp8() != null && !deviceFilterSettings.getOssWp8().isEmpty()) ||
                (deviceFilterSettings.getOssWinDesk() != null && !deviceFilterSettings.getOssWinDesk().isEmpty()) ||
                (deviceFilterSettings.getOssIos() != null && !deviceFilterSettings.getOssIos().isEmpty())) {
            // The ids of all platforms are pooled into one IN list, so platforms are ORed. For
            // example, Android [3, 4] and iOS [9] give os.osId IN (3, 4, 9). A null list is
            // skipped and an empty one adds nothing.
            List<Long> ids = new ArrayList<>();
            if (deviceFilterSettings.getOssAndroid() != null) {
                ids.addAll(deviceFilterSettings.getOssAndroid());
            }
            if (deviceFilterSettings.getOssWp8() != null) {
                ids.addAll(deviceFilterSettings.getOssWp8());
            }
            if (deviceFilterSettings.getOssWinDesk() != null) {
                ids.addAll(deviceFilterSettings.getOssWinDesk());
            }
            if (deviceFilterSettings.getOssIos() != null) {
                ids.addAll(deviceFilterSettings.getOssIos());
            }

            Expression<Long> expression = device.get(Device_.os).get(Os_.osId);
            predicates.add(expression.in(ids));
        }
        if (deviceFilterSettings.getDeviceGroups() != null && !deviceFilterSettings.getDeviceGroups().isEmpty()) {
            // The device group ids are matched with IN on the group's id, so the groups are ORed;
            // this is ANDed with the customer restriction above.
            Expression<Long> expression = device.get(Device_.deviceGroup).get(DeviceGroup_.deviceGroupId);
            predicates.add(expression.in(deviceFilterSettings.getDeviceGroups()));
        }

        // Only a name or an identifier turns on the app filter. A version given alone is ignored,
        // because it is read only inside this block.
        if ((deviceFilterSettings.getInstalledAppName() != null) || (deviceFilterSettings.getInstalledAppIdentifier() != null)) {
            if (deviceFilterSettings.isAppInstalled()) {
                // This inner join yields one row per installed app, and every predicate below
                // tests that same row, so name, identifier and version must all match one app.
                // Devices with no apps drop out, and the distinct(true) at the end collapses
                // devices that match through several apps.
                ListJoin<Device, InstalledApp> installedAppJoin = device.join(Device_.installedApps);
                if (deviceFilterSettings.getInstalledAppName() != null) {
                    predicates.add(
                            criteriaBuilder.like(installedAppJoin.get(InstalledApp_.name), "%" + deviceFilterSettings.getInstalledAppName() + "%")
                    );
                }
                if (deviceFilterSettings.getInstalledAppIdentifier() != null) {
                    predicates.add(
                            criteriaBuilder.like(installedAppJoin.get(InstalledApp_.identifier), "%" + deviceFilterSettings.getInstalledAppIdentifier() + "%")
                    );
                }
                if (deviceFilterSettings.getInstalledAppVersion() != null) {
                    predicates.add(
                            criteriaBuilder.like(installedAppJoin.get(InstalledApp_.version), deviceFilterSettings.getInstalledAppVersion() + "%")
                    );
                }
            } else {
                // When isAppInstalled is false, a device is kept unless at least one of its apps
                // meets all the given criteria; the subquery gathers those apps' devices for the
                // NOT IN test. Devices with no apps at all are kept.
                Subquery<Device> subquery = criteriaQuery.subquery(Device.class);
                Root<InstalledApp> subRoot = subquery.from(InstalledApp.class);
                subquery.select(subRoot.get(InstalledApp_.device));

                List<Predicate> subPredicates = new ArrayList<>();
                if (deviceFilterSettings.getInstalledAppName() != null) {
                    subPredicates.add(
                            criteriaBuilder.like(subRoot.get(InstalledApp_.name), "%" + deviceFilterSettings.getInstalledAppName() + "%")
                    );
                }
                if (deviceFilterSettings.getInstalledAppIdentifier() != null) {
                    subPredicates.add(
                            criteriaBuilder.like(subRoot.get(InstalledApp_.identifier), "%" + deviceFilterSettings.getInstalledAppIdentifier() + "%")
                    );
                }
                if (deviceFilterSettings.getInstalledAppVersion() != null) {
                    subPredicates.add(
                            criteriaBuilder.like(subRoot.get(InstalledApp_.version), deviceFilterSettings.getInstalledAppVersion() + "%")
                    );
                }
                subquery.where(subPredicates.toArray(new Predicate[0]));

                Expression<Long> expression = device.get(Device_.deviceId);
                predicates.add(criteriaBuilder.not(expression.in(subquery)));
            }
        }
        // A device counts as having the profile if either an installed profile or an assigned
        // object's managed object matches. Each match uses the same name text, plus the same
        // version prefix when one is given.
        if (deviceFilterSettings.getInstalledProfileName() != null) {
            Subquery<Device> subqueryInstProfile = criteriaQuery.subquery(Device.class);
            Root<InstalledProfile> subRootInstProfile = subqueryInstProfile.from(InstalledProfile.class);
            subqueryInstProfile.select(subRootInstProfile.get(InstalledProfile_.device));
            List<Predicate> subPredicatesInstProfile = new ArrayList<>();

            // The same contains-pattern is built twice, once for each subquery's root, because a
            // predicate is tied to the root it was created from.
            Predicate instProfileNamePred = criteriaBuilder.like(subRootInstProfile.get(InstalledProfile_.name), "%" + deviceFilterSettings.getInstalledProfileName() + "%");
            Expression<Long> expressionInstProfile = device.get(Device_.deviceId);

            Subquery<Device> subqueryAssObj = criteriaQuery.subquery(Device.class);
            Root<AssignedObject> subRootAssObj = subqueryAssObj.from(AssignedObject.class);
            // the subquery selects device ids, compared against the device id below
            subqueryAssObj.select((Expression) subRootAssObj.get(AssignedObject_.device).get(Device_.deviceId));
            List<Predicate> subPredicatesAssObj = new ArrayList<>();

            Predicate assObjectNamePred = criteriaBuilder.like(subRootAssObj.get(AssignedObject_.assigned).get(ManagedObject_.name), "%" + deviceFilterSettings.getInstalledProfileName() + "%");
            Expression<Long> expressionAssObj = device.get(Device_.deviceId);

            // With no version, each subquery filters on the name alone. With a version, each
            // requires both name and version prefix on the same row; for example, name "wifi" with
            // version "2" needs one profile whose name contains wifi and whose version starts with
            // 2.
            if (deviceFilterSettings.getInstalledProfileVersion() == null) {
                subPredicatesInstProfile.add(instProfileNamePred);
                subPredicatesAssObj.add(assObjectNamePred);
            } else {
                Predicate instProfileVersionPred = criteriaBuilder.like(subRootInstProfile.get(InstalledProfile_.version), deviceFilterSettings.getInstalledProfileVersion() + "%");
                subPredicatesInstProfile.add(criteriaBuilder.and(instProfileNamePred, instProfileVersionPred));

                Predicate assObjectVersionPred = criteriaBuilder.like(subRootAssObj.get(AssignedObject_.assigned).get(ManagedObject_.version), deviceFilterSettings.getInstalledProfileVersion() + "%");
                subPredicatesAssObj.add(criteriaBuilder.and(assObjectNamePred, assObjectVersionPred));
            }

            // The OR spans both sources. When isProfileInstalled is false, the whole OR is
            // negated, so a device is excluded if either source matches.
            Predicate inInstProfileOrAssObject = criteriaBuilder.or(expressionInstProfile.in(subqueryInstProfile), expressionAssObj.in(subqueryAssObj));
            if (deviceFilterSettings.isProfileInstalled()) {
                predicates.add(inInstProfileOrAssObject);
            } else {
                predicates.add(criteriaBuilder.not(inInstProfileOrAssObject));
            }
            // The subqueries get their WHERE clauses only after the predicate that references them
            // has been built. This works because the predicate holds the subquery objects
            // themselves, but it must happen before em.createQuery translates the query.
            subqueryInstProfile.where(subPredicatesInstProfile.toArray(new Predicate[0]));
            subqueryAssObj.where(subPredicatesAssObj.toArray(new Predicate[0]));
        }
        if ((deviceFilterSettings.getDevicePropertyKey() != null) || (deviceFilterSettings.getDevicePropertyValue() != null)) {
            // Key and value are tested on the same joined property row, so one property must match
            // both. For example, key "mac" and value "00" need a single property whose key
            // contains mac and whose value contains 00. The inner join also drops devices with no
            // properties.
            Join<Device, DeviceProperty> devicePropertiesJoin = device.join(Device_.deviceProperties);
            if (deviceFilterSettings.getDevicePropertyKey() != null) {
                predicates.add(
                        criteriaBuilder.like(devicePropertiesJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "%" + deviceFilterSettings.getDevicePropertyKey() + "%"));
            }
            if (deviceFilterSettings.getDevicePropertyValue() != null) {
                predicates.add(
                        criteriaBuilder.like(devicePropertiesJoin.get(DeviceProperty_.value), "%" + deviceFilterSettings.getDevicePropertyValue() + "%"));
            }
        }

        if (deviceFilterSettings.getLastSeen() != null) {
            // The current time is read once, so all window bounds are measured from the same
            // instant. The constants are subtracted from epoch milliseconds, so they must be
            // millisecond spans.
            long currentMillis = System.currentTimeMillis();
            if ("timestamp_gap_few_minutes".equals(deviceFilterSettings.getLastSeen())) {
                // The first window starts at now minus GAP_1_HOUR and has no upper bound, so it
                // takes in every device seen since then.
                predicates.add(criteriaBuilder.greaterThan(device.get(Device_.lastSeenDate), new Date(currentMillis - TimestampConstants.GAP_1_HOUR)));
                // z.B. larger than now - 1 hour --> few minutes ago
            } else if ("timestamp_gap_1_hour".equals(deviceFilterSettings.getLastSeen())) {
                // Adjacent windows share their bounds, and between() is inclusive at both ends, so
                // a lastSeenDate exactly on a bound is matched by both neighbouring windows.
                predicates.add(criteriaBuilder.between(device.get(Device_.lastSeenDate), new Date(currentMillis - TimestampConstants.GAP_12_HOURS), new Date(currentMillis - TimestampConstants.GAP_1_HOUR)));
                // z.B. between now - 12 hours and now - 1 hours --> about an hour ago
            } else if ("timestamp_gap_12_hours".equals(deviceFilterSettings.getLastSeen())) {
                predicates.add(criteriaBuilder.between(device.get(Device_.lastSeenDate), new Date(currentMillis - TimestampConstants.GAP_1_DAY), new Date(currentMillis - TimestampConstants.GAP_12_HOURS)));
                // z.B. between now - 1 day and now - 12 hours --> about half a day ago
            } else if ("timestamp_gap_1_day".equals(deviceFilterSettings.getLastSeen())) {
                predicates.add(criteriaBuilder.between(device.get(Device_.lastSeenDate), new Date(currentMillis - TimestampConstants.GAP_3_DAYS), new Date(currentMillis - TimestampConstants.GAP_1_DAY)));
                // z.B. between now - 3 days and now - 1 day --> about a day ago
            } else if ("timestamp_gap_3_days".equals(deviceFilterSettings.getLastSeen())) {
                predicates.add(criteriaBuilder.between(device.get(Device_.lastSeenDate), new Date(currentMillis - TimestampConstants.GAP_1_WEEK), new Date(currentMillis - TimestampConstants.GAP_3_DAYS)));
                // z.B. between now - 1 week and now - 3 days --> about 3 days ago
            } else if ("timestamp_gap_1_week".equals(deviceFilterSettings.getLastSeen())) {
                predicates.add(criteriaBuilder.between(device.get(Device_.lastSeenDate), new Date(currentMillis - TimestampConstants.GAP_1_MONTH), new Date(currentMillis - TimestampConstants.GAP_1_WEEK)));
                // z.B. between now - 1 month and now - 1 week --> about a week ago
            } else if ("timestamp_gap_1_month".equals(deviceFilterSettings.getLastSeen())) {
                // Comparisons with NULL are never true, so devices that have never been seen are
                // not returned by this or any other time window; only timestamp_gap_never selects
                // them.
                predicates.add(criteriaBuilder.lessThan(device.get(Device_.lastSeenDate), new Date(currentMillis - TimestampConstants.GAP_1_MONTH)));
                // z.B. less than now - 1 month --> all devices older than one month
            } else if ("timestamp_gap_never".equals(deviceFilterSettings.getLastSeen())) {
                // A lastSeen value that matches none of these strings adds no predicate, so the
                // last-seen filter is silently skipped.
                predicates.add(criteriaBuilder.isNull(device.get(Device_.lastSeenDate)));
                // z.B. all devices with null lastSeenDate
            }
        }

        // distinct(true) is needed because the app and property joins can return the same device
        // once for each matching row.
        criteriaQuery.select(device).where(predicates.toArray(new Predicate[0])).distinct(true);
        // Sorting is by device name in ascending order, applied after DISTINCT on the selected
        // entity.
        criteriaQuery.orderBy(criteriaBuilder.asc(device.get(Device_.name)));
        TypedQuery<Device> query = em.createQuery(criteriaQuery);

        return query.getResultList();
    }

    /**
     * Lists all devices that matches the two properties and the customer name
     *
     * @param customerName
     * @param propKey1
     * @param propValue1
     * @param propKey2
     * @param propValue2
     * @return
     * @throws com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException
     * @throws com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listByTwoPropertiesAndCustomerName(String customerName, String propKey1, String propValue1, String propKey2, String propValue2) throws PersistenceOperationException, ConcurrentModificationException {
        // All five values are bound by name, so the order of the setParameter calls does not
        // matter. The query must declare each of the five placeholders.
        TypedQuery<Device> tq;
        tq = em.createNamedQuery("Device.selectByTwoPropertiesAndCustomerName", Device.class);
        tq.setParameter(CUSTOMER_NAME, customerName);
        tq.setParameter(PROP_KEY1, propKey1);
        tq.setParameter(PROP_VALUE1, propValue1);
        tq.setParameter(PROP_KEY2, propKey2);
        tq.setParameter(PROP_VALUE2, propValue2);
        return tq.getResultList();
    }

    /**
     * List all devices of the given user.
     *
     * @param userId     The user id.
     * @param customerId The customer id.
     * @return A list of devices.
     */
    public List<Device> listDevicesOfUser(long userId, long customerId) {
        // Named query names are case-sensitive, so this lower-case "device." name must match its
        // declaration exactly. Both ids are primitive long, so neither can be bound as null here.
        TypedQuery<Device> tq = em.createNamedQuery("device.selectByUserAndCustomerId", Device.class);
        tq.setParameter(USER_ID, userId);
        tq.setParameter(CUSTOMER_ID, customerId);
        return tq.getResultList();
    }

    public List<Device> listDevicesOfUserAndName(long userId, long customerId, String deviceName) {
        // The device name is bound exactly as given; no wildcards are added, unlike the LIKE
        // filters in listFilteredDevices.
        TypedQuery<Device> tq = em.createNamedQuery("device.selectByUserAndCustomerIdAndDeviceName", Device.class);
        tq.setParameter(USER_ID, userId);
        tq.setParameter(CUSTOMER_ID, customerId);
        tq.setParameter(DEVICE_NAME, deviceName);
        return tq.getResultList();
    }

    /**
     * List devices for vpp assignment based on a list of Os.
     *
     * @param customerId The customer Id.
     * @param osList     The list of Oss
     * @return A list of devices.
     */
    public List<Device> listDevicesForVppDeviceAssignment(long customerId, List<Os> osList) {
        // osList is a collection-valued parameter, so JPA allows it only in an IN expression. The
        // Os entities are bound directly rather than their ids.
        TypedQuery<Device> tq = em.createNamedQuery("Device.selectDevicesForVppDeviceassignment", Device.class);
        tq.setParameter(CUSTOMER_ID, customerId);
        tq.setParameter(OS_LIST, osList);

        return tq.getResultList();
    }

    /**
     * Find removable android apps on the given devices.
     *
     * @param deviceIds  The device ids.
     * @param customerId The customer id.
     * @return The list of removable installed apps.
     * @throws OperationFailedException
     */
    public List<InstalledApp> getListOfRemovableAndroidAppsByDevices(List<Long> deviceIds, Long customerId) throws OperationFailedException {
        // The platform is fixed to android on PARAM_THREE, and the device ids go to PARAM_ONE as
        // an IN list. The iOS variant below differs only in the query name and the platform value.
        TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_removable_android_apps_by_device_ids", InstalledApp.class);
        tq.setParameter(PARAM_ONE, deviceIds);
        tq.setParameter(PARAM_TWO, customerId);
        tq.setParameter(PARAM_THREE, OsPlatform.android);
        return tq.getResultList();
    }

    /**
     * Returns removable android apps installed on the devices of the given group ids.
     *
     * @param deviceGroupIds
     * @param customerId
     * @return
     */
    public List<InstalledApp> getListOfRemovableAndroidAppsByDeviceGroups(List<Long> deviceGroupIds, Long customerId) {
        // This is the group-based counterpart of the method above: group ids replace device ids on
        // PARAM_ONE, and the customer and android platform keep the same parameter slots.
        TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_removable_android_apps_by_device_groups_ids", InstalledApp.class);
        tq.setParameter(PARAM_ONE, deviceGroupIds);
        tq.setParameter(PARAM_TWO, customerId);
        tq.setParameter(PARAM_THREE, OsPlatform.android);
        return tq.getResultList();
    }

    /**
     * Find removable iOS apps on the given devices.
     *
     * @param deviceIds  The device ids.
     * @param customerId The customer id.
     * @return The list of removable installed apps.
     * @throws OperationFailedException
     */
    public List<InstalledApp> getListOfRemovableIosAppsByDevices(List<Long> deviceIds, Long customerId) throws OperationFailedException {
        // Same parameter layout as the Android device-id lookup, with OsPlatform.ios bound to
        // PARAM_THREE.
        TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_removable_ios_apps_by_device_ids", InstalledApp.class);
        tq.setParameter(PARAM_ONE, deviceIds);
        tq.setParameter(PARAM_TWO, customerId);
        tq.setParameter(PARAM_THREE, OsPlatform.ios);
        return tq.getResultList();
    }

    /**
     * Returns removable ios apps installed on the devices of the given group ids.
     *
     * @param deviceGroupIds
     * @param customerId
     * @return
     */
    public List<InstalledApp> getListOfRemovableIosAppsByDeviceGroups(List<Long> deviceGroupIds, Long customerId) {
        // Group-based iOS variant. Note that its query name says device_group_ids, while the
        // Android group query says device_groups_ids; each must match its declared name exactly.
        TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_removable_ios_apps_by_device_group_ids", InstalledApp.class);
        tq.setParameter(PARAM_ONE, deviceGroupIds);
        tq.setParameter(PARAM_TWO, customerId);
        tq.setParameter(PARAM_THREE, OsPlatform.ios);
        return tq.getResultList();
    }
}
