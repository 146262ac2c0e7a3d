/*
 * Creates and persists synchronization transitions, one per device, either from a list of device
 * ids or from the devices of several device groups, optionally filtered by OS platform. Both bulk
 * entry points run asynchronously in a new transaction and pass each device to
 * createSynchronizationTransition. That method loads the device, checks that it belongs to the
 * given customer, builds the transition for a randomly chosen active cluster node and persists it.
 * Persistence failures are reported through the injected ErrorEvent channel and rethrown as
 * PersistenceOperationException. The asynchronous methods only log that exception, while
 * synchronizeDevice passes it to its caller.
 */
package com.dalvavio.mobilecontrol.server.sync;

import com.dalvavio.mobilecontrol.server.cluster.ClusterNodeController;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.device.ManagedState;
import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.transition.Transition;
import com.dalvavio.mobilecontrol.server.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.transition.TransitionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;

import org.jboss.logging.Logger;

/**
 * This is a stateless bean which synchronizes the devices.
 */
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
@Interceptors({DebugMethodCallInterceptor.class})
public class SynchronizationWizard implements Serializable {

	private static final long serialVersionUID = -4288430105259257383L;

	@PersistenceContext
	private EntityManager em;

	@Inject
	private Logger logger;

	@Inject
	private ClusterNodeController clusterNodeController;

	@Inject
	private Event<ErrorEvent> errorEvents;

	/**
	 * Creates a synchronization transition for devices.
	 *
	 */
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void synchronizeDevices(final List<Long> deviceIds,
			final Date scheduledDate,
			final Long customerId,
			final String createdBy,
			final TransitionCreator transitionCreator) {
		// The first device that throws PersistenceOperationException ends the loop, so later ids
		// get no transition, and the failure is only logged because this void asynchronous method
		// returns nothing to its caller.
		try {
			for (final Long deviceId : deviceIds) {
				createSynchronizationTransition(deviceId, scheduledDate, customerId, createdBy, transitionCreator);

			}
		} catch (final PersistenceOperationException e) {
			final String msg = "could not create synchronization transitions for multiple devices";
			this.logger.error(msg, e);
		}
	}
		
		
		
	/**
	 * Creates a synchronization transition for all devices in multiple device groups.
	 *
	 */
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void synchronizeDevicesInDeviceGroupsByPlatform(final List<Long> deviceGroupIds,
			final Date scheduledDate,
			final Long customerId,
			final String createdBy,
			final OsPlatform osPlatform,
			final TransitionCreator transitionCreator) {
		try {
			// Devices from every group are collected first and transitions are created afterwards;
			// a group id given twice contributes its devices twice, giving those devices two
			// transitions each.
			List<Device> devicesInDeviceGroup = new ArrayList<Device>();
			for(final Long groupId : deviceGroupIds) {
				DeviceGroup deviceGroup = em.find(DeviceGroup.class, groupId);
				if(deviceGroup == null) {
					continue; //ignore non existing device groups
				}
				// With a platform given, only devices whose OS platform equals it are kept; a null
				// platform keeps every device of the group.
				if(osPlatform != null) {
					for(Device device : deviceGroup.getDevices()) {
						if(device.getOs().getPlatform().equals(osPlatform)) {
							devicesInDeviceGroup.add(device);
						}
					}
				} else {
					devicesInDeviceGroup.addAll(deviceGroup.getDevices());
				}
			}
			for(Device device : devicesInDeviceGroup) {
				createSynchronizationTransition(device.getDeviceId(), scheduledDate, customerId, createdBy, transitionCreator);
			}
		} catch (PersistenceOperationException e) {
			final String msg = "could not create synchronization transitions for multiple devices";
			this.logger.error(msg, e);
			}
		}

	/**
	 * Creates a synchronization transition for one device.
	 *
	 * @return a transition instance.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Transition synchronizeDevice(final Long deviceId,
			final Date scheduledDate,
			final Long customerId,
			final String createdBy,
			final TransitionCreator transitionCreator) throws PersistenceOperationException {
		// Unlike the bulk methods this one runs synchronously and lets
		// PersistenceOperationException reach the caller, who otherwise receives the persisted
		// transition.
		final Transition transition = createSynchronizationTransition(deviceId, scheduledDate, customerId, createdBy, transitionCreator);
		return transition;
	}

	/**
	 * Creates a synchronization transition for one device.
	 *
	 * @return a transition instance.
	 */
	private Transition createSynchronizationTransition(final Long deviceId,
			final Date scheduledDate,
			final Long customerId,
			final String createdBy,
			final TransitionCreator transitionCreator) throws PersistenceOperationException {
		this.logger.debug("createSynchronizationTransition()");
		
		try {
			final Device device = this.em.find(Device.class, deviceId);
			if (device == null) {
				// EntityNotFoundException is a PersistenceException, so a missing device goes
				// through the catch below: an error event is fired and the caller sees
				// PersistenceOperationException.
				throw new EntityNotFoundException("no device with id " + deviceId);
			}
			
			// reject devices that do not belong to the session customer
			if (!customerId.equals(device.getDeviceGroup().getCustomer().getCustomerId())) {
				// SecurityException is unchecked and not a PersistenceException, so neither the
				// catch here nor the bulk methods' catch blocks handle it, and it ends their
				// loops.
				throw new SecurityException(
						"could not create synchronization transition for " + device + " with session customer id " + customerId);
			}
			// The node name comes from a random active cluster node, so repeated calls may assign
			// transitions to different nodes.
			final Transition transition = TransitionUtils.createSyncTransition(device, scheduledDate,
			this.clusterNodeController.getRandomActiveNodeName(), createdBy, transitionCreator);
			transition.updateTransitionState(0, 0, createdBy);
			// For a device that is not managed, the initial state is overwritten by a second
			// update attributed to system, yet the transition is still persisted and returned, so
			// the request is recorded rather than rejected.
			if (device.getManagedState() != ManagedState.managed) {
				this.logger.info("cancel device synchronization because " + device + " is not managed");
				transition.updateTransitionState(-3, -55, "system");
			}
			this.em.persist(transition);
			return transition;
		} catch (final PersistenceException e) {
			// The random error id appears both in the fired ErrorEvent and in the exception
			// message, so a logged exception can be matched to its error event.
			final String errid = UUID.randomUUID().toString();
			final String msg = "could not create synchronization transition for device with id " + deviceId;
			this.errorEvents.fire(new ErrorEvent(e, new Date(), null, createdBy, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid));
			throw new PersistenceOperationException("[id=" + errid + "] " + msg, e);
		}
	}

}
