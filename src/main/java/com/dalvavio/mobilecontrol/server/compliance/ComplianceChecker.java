/*
 * Checks a device against the compliance criteria of its device group and writes the outcome back
 * onto the device: its violation list, its EAS, NAC and SME states, its severity and a last-check
 * timestamp property. The constructor scans this class's own methods for the CriteriaType
 * annotation and maps each criteria type to its check method. checkDevice picks the corporate or
 * employee criteria set and calls, by reflection, the mapped method for each criterion of the
 * device's platform. It then merges the add and remove lists each check returns into the device's
 * violations. Finally, the violation actions configured on matching criteria decide the access
 * flags, and task bundle ids are collected for violations added in this run. Each annotated check
 * takes (criterion, device, existing violations) and reports changes through a
 * ViolationsToAddOrRemove, although a few also rewrite the info text of an existing violation in
 * place.
 */
package com.dalvavio.mobilecontrol.server.compliance;

import com.dalvavio.mobilecontrol.server.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.appreputation.AppReputationJson;
import com.dalvavio.mobilecontrol.server.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.device.EASState;
import com.dalvavio.mobilecontrol.server.device.ManagedState;
import com.dalvavio.mobilecontrol.server.device.NACState;
import com.dalvavio.mobilecontrol.server.device.SMEState;
import com.dalvavio.mobilecontrol.server.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.device.scanresult.ScanDetail;
import com.dalvavio.mobilecontrol.server.device.scanresult.ScanResult;
import com.dalvavio.mobilecontrol.server.device.scanresult.ThreatType;
import com.dalvavio.mobilecontrol.server.exception.ComplianceCheckException;
import com.dalvavio.mobilecontrol.server.exception.ComplianceCriterionCheckException;
import com.dalvavio.mobilecontrol.server.exception.ParseException;
import com.dalvavio.mobilecontrol.server.os.Os;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.tools.BooleanParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jboss.logging.Logger;

/**
 * This class checks the compliance of a device taking all compliance criteria specified for the device's platform
 * into consideration.
 * 
 */
public class ComplianceChecker {

	private static final Logger logger = Logger.getLogger(ComplianceChecker.class);

	/**
	 * Filled once by the constructor and only read afterwards. The key is the annotation's
	 * criteria type. If two methods carried the same type, whichever the scan reached last would
	 * win, and getDeclaredMethods gives no particular order.
	 */
	private Map<ComplianceCriteriaType, Method> checkMethods;

	public ComplianceChecker() {

		this.checkMethods = new HashMap<ComplianceCriteriaType, Method>();

		// getDeclaredMethods includes private methods, so the private check methods are found
		// here. Method.invoke is later called from inside this same class, so the access check for
		// those private members passes without setAccessible.
		final Method[] methods = ComplianceChecker.class.getDeclaredMethods();

		for (final Method m : methods) {
			// Methods without the annotation, such as checkDevice and the helpers, return null
			// here and are not registered.
			final CriteriaType criteriaType = m.getAnnotation(CriteriaType.class);

			if (criteriaType != null) {
				this.checkMethods.put(criteriaType.complianceCriteriaType(), m);
			}
		}

	}

	/**
	 * This method checks the compliance of a given device and returns the result.
	 * 
	 * @param device
	 *            the device to check
	 * @return a ComplianceCheckerResult that contains the result of the compliance check
	 * @throws ComplianceCheckException
	 */
	public ComplianceCheckerResult checkDevice(final Device device) throws ComplianceCheckException {
		logger.debug("checking compliance for device=\"" + device + "\"");

		// A device property parsed as true short-circuits the whole check. It returns a result
		// flagged as skipped and leaves violations, access states, severity and the
		// LastComplianceCheck property exactly as they were.
		if (BooleanParser.isValueTrue(device.getPropertyValue("SkipComplianceCheck"))) {
			logger.info("skipping compliance check for device \"" + device + "\"");
			final ComplianceCheckerResult result = new ComplianceCheckerResult();
			result.setComplianceCheckSkipped(true);
			return result;
		}

		final ComplianceCheckerResult result = new ComplianceCheckerResult();

		// The count before the check is compared with the count after it, at the end, to decide
		// whether the compliance status changed.
		int violationsBefore = 0;
		List<ComplianceViolation> violations = null;
		violations = device.getComplianceViolations();
		// A device without a list gets a fresh empty one here. In the enabled branch it is
		// attached to the device later through setComplianceViolations. In the disabled branch it
		// stays local and simply remains empty.
		if (violations == null) {
			violations = new ArrayList<ComplianceViolation>();
		}

		violationsBefore = violations.size();

		ComplianceCriteriaSet criteriaSet;
		// Only an owner equal to corporate uses the corporate set. Any other owner value,
		// including null, falls through to the employee set.
		if (DeviceOwner.corporate.equals(device.getDeviceOwner())) {
			criteriaSet = device.getDeviceGroup().getCorporateComplianceCriteriaSet();

		} else {
			criteriaSet = device.getDeviceGroup().getEmployeeComplianceCriteriaSet();
		}

		// Everything below runs in this try, so an unexpected runtime failure becomes a
		// ComplianceCheckException. Failures inside a single criterion check are caught further in
		// and only logged.
		try {
			final List<ComplianceViolation> violationsToAdd = new ArrayList<ComplianceViolation>();
			final List<ComplianceViolation> violationsToRemove = new ArrayList<ComplianceViolation>();

			// check if compliance is activate in the compliance criteria set
			// and for the device's osType
			if (!isCheckForPlatformEnabled(device.getOs(), criteriaSet)) {
				// if compliance disabled remove possibly existing violations
				for (final ComplianceViolation violation : violations) {
					logger.debug("compliance check is disabled for device's platform and group, removing existing violation=\"" + violation + "\"");
					// With checking disabled for the platform, every existing violation is queued
					// for removal whatever its type. No criterion methods run and no task bundles
					// are chosen.
					violationsToRemove.add(violation);
				}

				result.setViolationsToRemove(violationsToRemove);
				// When the device had its own list, the local list is that same object, so
				// clearing it empties it too. The flag and severity code below then sees no
				// violations: the device becomes compliant, severity becomes COMPLIANT, and any
				// state denied by compliance flips back to allowed.
				if (device.getComplianceViolations() != null) {
					device.getComplianceViolations().clear();
				}

			} else {
				for (final ComplianceCriteria criterion : criteriaSet.getComplianceCriterias()) {

					// One criteria set holds criteria for every platform, so those for other
					// platforms are skipped rather than evaluated against this device.
					if (!criterion.getPlatform().equals(device.getOs().getPlatform())) {
						continue;
					}

					// A criterion key with no annotated method is logged and skipped. Existing
					// violations of that type are then neither added to nor removed, so they
					// persist unchanged.
					final Method m = this.checkMethods.get(criterion.getCriteriaKey());

					if (m == null) {
						logger.error("could not find compliance check criterion method for criteria key=\"" + criterion.getCriteriaKey() + "\"");
						continue;
					}

					try {
						// criterion MUST be checked only if the device is managed !
						if (device.getManagedState() != ManagedState.managed && !criterion.getCriteriaKey().equals(ComplianceCriteriaType.general_managed)) {
							// all existing violations must be deleted !
							for (final ComplianceViolation oldViolation : violations) {
								// For a device that is not managed, every criterion except
								// general_managed drops its existing violations of that type
								// instead of being evaluated. Only the general_managed check can
								// still add a violation for such a device.
								if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
									violationsToRemove.add(oldViolation);
								}
							}
							continue;
						}
						// The argument order must match the check signature (criterion, device,
						// violations). The list passed is the live list, and checks that update
						// info text in place change objects in it directly. The cast relies on
						// every annotated method returning ViolationsToAddOrRemove.
						final ViolationsToAddOrRemove violationsToAddOrRemove = (ViolationsToAddOrRemove) m.invoke(this, criterion, device, violations);

						violationsToAdd.addAll(violationsToAddOrRemove.getViolationsToAdd());
						violationsToRemove.addAll(violationsToAddOrRemove.getViolationsToRemove());
					} catch (final InvocationTargetException e) {
						logger.error("could not check compliance criterion=\"" + criterion.getCriteriaKey() + "\" for device=\"" + device + "\"", e);
					} catch (final Exception e) {
						// Reflection failures such as an illegal argument or a failed cast land
						// here, with the same outcome as a failing check: logged and skipped.
						logger.error("could not check compliance criterion=\"" + criterion.getCriteriaKey() + "\" for device=\"" + device + "\"", e);
					}
				}

				// The result holds the same list objects that are applied to the device below, so
				// callers see exactly what changed.
				result.setViolationsToAdd(violationsToAdd);
				result.setViolationsToRemove(violationsToRemove);
				// directly update device
				// for removal
				for (final ComplianceViolation violation : violationsToRemove) {
					logger.debug("removing violation=\"" + violation + "\" for device=\"" + device + "\"");
					// Removals run before additions. A gap check whose limit text changed queues
					// both the old violation for removal and a new copy for addition, and this
					// order leaves only the new copy. List.remove drops the first element equal to
					// the argument, one occurrence per call.
					violations.remove(violation);
				}

				// for addition
				for (final ComplianceViolation violation : violationsToAdd) {
					logger.debug("adding violation=\"" + violation + "\" for device=\"" + device + "\"");
					// Only violations that arrive without an insert date are stamped, so a
					// violation carrying its own date keeps it.
					if (violation.getInsertDate() == null) {
						violation.setInsertDate(new Date());
					}
					violations.add(violation);
				}

				// set violations to device
				device.setComplianceViolations(violations);

				// checking task bundles to execute
				final List<Long> taskbundleIdsToExecutes = getTaskBundlesToExecute(violationsToAdd, criteriaSet, device);

				// Task bundles come only from violations added in this run. A violation that
				// already existed does not trigger its bundle again on later checks.
				result.setTaskbundleIdToExecute(taskbundleIdsToExecutes);
			}

			// update device's compliance flags according to
			// existing violations
			boolean disallowEas = false;
			boolean disallowNetworkAccess = false;
			boolean disallowSME = false;
			ComplianceCriteriaType type = null;
			// These flags gather across all remaining violations. One matching action whose value
			// is true is enough to deny, and nothing here resets a flag to false once it is set.
			boolean notCompliantHigh = false;
			boolean notCompliantMedium = false;
			logger.debug("device has " + violations.size() + " violations");
			// The list is empty after the disabled branch, so this loop then does nothing and all
			// three access flags end up allowed.
			for (final ComplianceViolation violation : violations) {

				type = violation.getType();

				// High beats medium. A type in neither set leaves both flags untouched and counts
				// as low below. For example, one medium and one low violation give
				// NOT_COMPLIANT_SEVERITY_MEDIUM.
				if (DeviceUtils.HIGH_SEVERITY_COMPLIANCE_VIOLATIONS.contains(type)) {
					notCompliantHigh = true;
				} else if (DeviceUtils.MEDIUM_SEVERITY_COMPLIANCE_VIOLATIONS.contains(type)) {
					notCompliantMedium = true;
				}

				for (final ComplianceCriteria criterion : criteriaSet.getComplianceCriterias()) {
					// The matching criterion needs both the device platform and the violation's
					// type. If several criteria in the set share a key, the actions of each are
					// applied in turn, and the last value written onto the violation stands.
					if (!criterion.getPlatform().equals(device.getOs().getPlatform()) || !criterion.getCriteriaKey().equals(violation.getType())) {
						continue;
					}

					// A criterion with no action list leaves the violation's action fields holding
					// whatever values they had before.
					if (criterion.getComplianceViolationActions() != null) {
						for (final ComplianceViolationAction action : criterion.getComplianceViolationActions()) {
							if (action.getActionKey().equals(ComplianceCriteriaAction.disallow_eas_traffic)) {
								if (BooleanParser.isValueTrue(action.getValue())) {
									disallowEas = true;
								}
								// The violation records this action's own value, which can be
								// false, while the device-level flag above can only turn on. One
								// violation can therefore read false while another denies EAS for
								// the whole device.
								violation.setActionDisallowEas(BooleanParser.isValueTrue(action.getValue()));
							} else if (action.getActionKey().equals(ComplianceCriteriaAction.disallow_network_access)) {
								if (BooleanParser.isValueTrue(action.getValue())) {
									disallowNetworkAccess = true;
								}
								violation.setActionDisallowNac(BooleanParser.isValueTrue(action.getValue()));
							} else if (action.getActionKey().equals(ComplianceCriteriaAction.disallow_document_access)) {
								if (BooleanParser.isValueTrue(action.getValue())) {
									disallowSME = true;
								}
								violation.setActionDisallowDocs(BooleanParser.isValueTrue(action.getValue()));
							} else if (action.getActionKey().equals(ComplianceCriteriaAction.email_admin)) {
								if (BooleanParser.isValueTrue(action.getValue())) {
									// email_admin is copied onto the violation as a plain true or
									// false. Nothing in this method acts on it further.
									violation.setActionEmailAdmin(true);
								} else {
									violation.setActionEmailAdmin(false);
								}

							} else if (action.getActionKey().equals(ComplianceCriteriaAction.transfer_taskbundle)) {
								// The raw string is stored on the violation. Turning it into
								// bundle ids happens separately in getTaskBundlesToExecute.
								violation.setActionTransferTaskBundle(action.getValue());
							}
						}
					}
				}
			} // done checking each violation

			// The helpers take "allowed", so each disallow flag is inverted here. They move a
			// device only between the two compliance-driven states and leave any other state
			// alone.
			updateEasTrafficFlag(device, !disallowEas);
			updateNacFlag(device, !disallowNetworkAccess);

			// SME is updated only for iOS and Android. On other platforms the SME state is left as
			// it was, even if some violation denies document access.
			if (OsPlatform.ios.equals(device.getOs().getPlatform()) || OsPlatform.android.equals(device.getOs().getPlatform())) {
				updateSMEFlag(device, !disallowSME);
			}

			// Compliance means only that no violations remain. Severities and actions play no part
			// in this flag.
			device.setCompliant(violations.isEmpty());

			// The order of checks gives the mapping: an empty list gives COMPLIANT, any high
			// violation gives HIGH, otherwise any medium gives MEDIUM, and anything else non-empty
			// gives LOW.
			if (device.getCompliant()) {
				device.setComplianceViolationSeverity(ComplianceViolationSeverity.COMPLIANT);
			} else if (notCompliantHigh) {
				device.setComplianceViolationSeverity(ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH);
			} else if (notCompliantMedium) {
				device.setComplianceViolationSeverity(ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM);
			} else {
				device.setComplianceViolationSeverity(ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW);
			}

			// Stored as epoch milliseconds in string form, under the server property type,
			// whenever the check is not skipped and does not fail.
			device.setProperty("LastComplianceCheck", String.valueOf(System.currentTimeMillis()), DevicePropertyType.server);
			device.setUpdatedBy("system");

			// Only a crossing between zero and non-zero counts as a change. Going from 2
			// violations to 1, or swapping one violation for another, leaves the changed flag
			// false. A disabled platform that wipes existing violations does report a change to
			// compliant.
			if (violationsBefore == 0 && !violations.isEmpty()) {
				logger.info("compliance status changed to non-compliant, device=\"" + device + "\"");
				result.setComplianceStatusChanged(true);
			} else if (violationsBefore > 0 && violations.isEmpty()) {
				logger.info("compliance status changed to compliant, device=\"" + device + "\"");
				result.setComplianceStatusChanged(true);
			}

		} catch (final Exception e) {
			// Wraps anything escaping the block above, so checkDevice only ever throws
			// ComplianceCheckException. Changes already made to the device before the failure are
			// not rolled back here.
			throw new ComplianceCheckException("could not check device compliance, device=\"" + device + "\"", e);
		}

		return result;

	}

	/**
	 * For each newly added violation this finds the first criterion on the device's platform with
	 * the same key. On that criterion it takes the first transfer_taskbundle action whose value is
	 * all digits, so each violation adds at most one id. The same id can appear more than once
	 * when several violations point at it. For example, a value "42" yields 42, while null, "" or
	 * "42a" fail the regex and are skipped.
	 */
	private List<Long> getTaskBundlesToExecute(final Collection<ComplianceViolation> violationsToAdd, final ComplianceCriteriaSet criteriaSet, final Device device) {

		logger.debug("getTaskBundlesToExecute");

		final List<Long> taskbundleIdsToExecutes = new ArrayList<Long>();

		for (final ComplianceViolation violation : violationsToAdd) {

			for (final ComplianceCriteria criterion : criteriaSet.getComplianceCriterias()) {

				// The inner break at the first key match already ends the criterion loop, so only
				// the first criterion with a matching key is ever used. This holds even when that
				// criterion has no usable action.
				boolean criterionFound = false;

				if (!criterion.getPlatform().equals(device.getOs().getPlatform())) {
					continue;
				}

				if (criterion.getCriteriaKey().equals(violation.getType())) {
					criterionFound = true;

					if (criterion.getComplianceViolationActions() != null) {
						for (final ComplianceViolationAction action : criterion.getComplianceViolationActions()) {
							// Java's \d matches ASCII digits only. After this test, Long.parseLong
							// can fail only on overflow, for example twenty nines, which the catch
							// below logs before moving on.
							if (action.getActionKey().equals(ComplianceCriteriaAction.transfer_taskbundle) && action.getValue() != null && action.getValue().matches("\\d+")) {

								try {
									final Long taskbundleId = Long.parseLong(action.getValue());
									taskbundleIdsToExecutes.add(taskbundleId);

									logger.info("compliance criterion \"" + criterion + "\" requires action task bundle transfer for device=\"" + device + "\"");

								} catch (final Exception e) {
									logger.error("could not parse task bundle id from value \"" + criterion.getValue() + "\"", e);
								}

								// The break comes after the try, so a digit-only value that
								// overflows also stops the search. Any later transfer_taskbundle
								// action on the same criterion is not tried.
								break;
							}
						}

					}

					break;
				}

				if (criterionFound) {
					break;
				}

			}
		}
		return taskbundleIdsToExecutes;
	}

	/**
	 * This method checks compliance of a given criterion for a given device. If a violation is found or a prev
	 * violation already exist according actons performed
	 * 
	 * @param criterion
	 *            - criterion to check against device
	 * @param device
	 *            - device in check for compliance
	 * @param oldViolations
	 *            - List of compliance violations assigned to device before compliance checks
	 */
	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_min_osversion)
	private ViolationsToAddOrRemove checkCriterionGeneralMinOsVersion(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		// Spaces are removed before parsing, so "10. 3" compares as "10.3". DefaultArtifactVersion
		// compares numeric parts as numbers, not as text. For example, device "9.3.5" against
		// minimum "10.0" gives a negative result and a violation with info "9.3.5 < 10.0". A null
		// device version or criterion value throws here, and checkDevice logs and skips the
		// criterion.
		final DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ", ""));
		final DefaultArtifactVersion minVersion = new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));
		boolean criterionViolated = false;

		// A minimum whose string form is "---" skips the comparison. The criterion then counts as
		// met, and any old violation of this type is removed.
		if (!"---".equals(minVersion.toString())) {
			int result = actualVersion.compareTo(minVersion);
			criterionViolated = result < 0;
		}

		if (criterionViolated) {

			// check if device already has violation
			boolean alreadyExists = false;

			// Only the first existing violation of this type gets its info refreshed. The change
			// happens directly on the shared object and does not appear in the returned add or
			// remove lists.
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {

					// detail maybe has changed --> update this violation!
					oldViolation.setInfo(device.getOs().getVersion() + " < " + criterion.getValue());
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(device.getOs().getVersion() + " < " + criterion.getValue());
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// if violation exists --> remove
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				// Every existing violation of this type is queued, not just the first, so
				// duplicates are cleared too.
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_max_osversion)
	private ViolationsToAddOrRemove checkCriterionGeneralMaxOsVersion(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		// The maximum-version check mirrors the minimum one with the comparison reversed. For
		// example, device "11.2" against maximum "11.1" gives a positive result and info "11.2 >
		// 11.1", while equal versions pass.
		final DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ", ""));
		final DefaultArtifactVersion maxVersion = new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));

		// As in the minimum check, a parsed value whose string form is "---" turns the criterion
		// off, and old violations of this type are then removed.
		if (!"---".equals(maxVersion.toString())) {
			int result = actualVersion.compareTo(maxVersion);

			if (criterion.getValue() != null && result > 0) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {

			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				// As in the minimum check, only the first violation of this type has its info
				// rewritten in place, and it is not reported as changed.
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {

					// detail maybe has changed --> update this violation!
					oldViolation.setInfo(device.getOs().getVersion() + " > " + criterion.getValue());
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(device.getOs().getVersion() + " > " + criterion.getValue());
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_min_clientversion)
	private ViolationsToAddOrRemove checkCriterionGeneralMinClientVersion(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		// The client version comes from a device property. It is compared as a version, with
		// spaces stripped, against the criterion value.
		String clientVersion = device.getPropertyValue("smc_app.version");
		boolean criterionViolated = false;

		// A null or blank minimum never violates, so all old violations of this type are removed.
		if ((criterion.getValue() != null) && ((criterion.getValue().trim().length()) > 0)) {

			int result = -1;

			// A device that has not reported a client version is treated as meeting the criterion
			// and loses any old violation of this type. Only a reported version below the minimum
			// violates, for example "2.1" against "2.4" gives info "2.1 < 2.4".
			if (clientVersion != null) {
				final DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(clientVersion.replaceAll(" ", ""));
				final DefaultArtifactVersion minVersion = new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));
				result = actualVersion.compareTo(minVersion);

				if (result < 0) {
					criterionViolated = true;
				}
			}

		}

		if (criterionViolated) {

			if (clientVersion == null) {
				clientVersion = "---";
			}

			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				// The info text on an existing violation is refreshed in place, so it follows the
				// currently reported version without a remove and add.
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {

					// detail maybe has changed --> update this violation!
					oldViolation.setInfo(clientVersion + " < " + criterion.getValue());
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(clientVersion + " < " + criterion.getValue());
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}
		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_max_client_sync_gap)
	private ViolationsToAddOrRemove checkCriterionGeneralMaxClientSyncGap(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		long maxDiff = 0;
		try {
			// The value is a limit in milliseconds, and -1 switches the check off. Any text that
			// does not parse as a long throws, and checkDevice then logs and skips this criterion,
			// so existing violations of this type remain.
			maxDiff = Long.parseLong(criterion.getValue());

		} catch (final NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max client sync gap=\"" + criterion.getValue() + "\"");
		}

		// A device that never synced keeps lastSync at 0. The gap then equals the current epoch
		// time, so any limit other than -1 is exceeded.
		long lastSync = 0;

		// iOS, Windows Phone and Windows desktop devices are measured by the native sync date. All
		// other platforms use the app sync date.
		if (device.getOs().isIosPlatform() || device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform()) {
			if (device.getLastNativeSyncDate() != null) {
				lastSync = device.getLastNativeSyncDate().getTime();
			}
		} else {
			if (device.getLastAppSyncDate() != null) {
				lastSync = device.getLastAppSyncDate().getTime();
			}
		}

		// For example, a limit of 86400000 with the last sync 30 hours ago gives a gap of
		// 108000000, which is larger, so the check is violated and the info is "> 1 day". The info
		// describes the limit, not the actual gap.
		if ((maxDiff != -1) && (System.currentTimeMillis() - lastSync) > maxDiff) {

			ComplianceViolation existingViolation = null;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					existingViolation = oldViolation;
					break;
				}
			}

			if (existingViolation == null) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("> " + millisecondsToDescription(maxDiff));
				changedViolations.addViolationToAdd(newViolation);
			} else {

				final String newInfo = "> " + millisecondsToDescription(maxDiff);

				// The info text is a function of the limit only. An existing violation is
				// therefore replaced by a new copy, queued as both a removal and an addition, only
				// when the configured limit changed. Otherwise nothing is reported.
				if (!newInfo.equals(existingViolation.getInfo())) {
					final ComplianceViolation newViolation = new ComplianceViolation();
					newViolation.setType(criterion.getCriteriaKey());
					newViolation.setDevice(device);
					newViolation.setInfo(newInfo);
					changedViolations.addViolationToAdd(newViolation);
					changedViolations.addViolationToRemove(existingViolation);
				}
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;

	}

	/**
	 * Returns an empty list when the criterion has no reputation or its stored app list is null or
	 * empty. Otherwise the stored string is Base64-decoded and read as JSON. A ParseException
	 * becomes a ComplianceCriterionCheckException, with the list name given by the caller in its
	 * message.
	 */
	public List<AppReputationJson> parseAppReputation(final ComplianceCriteria criterion, final String appListName) throws ComplianceCriterionCheckException {

		// Starting from an empty list lets the app checks call isEmpty and size on the result
		// without a null test when no list is stored.
		List<AppReputationJson> appList = new ArrayList<AppReputationJson>();

		final AppReputation appRep = criterion.getAppReputation();

		if (appRep != null && appRep.getAppList() != null && !appRep.getAppList().isEmpty()) {
			try {
				final AppReputationListJson tmp = AppReputationListJson.readFromBytes(Base64.decodeBase64(appRep.getAppList()));
				appList = tmp.getApps();
			} catch (final ParseException e) {
				throw new ComplianceCriterionCheckException("could not read app reputation list for " + appListName, e);
			}
		}

		return appList;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_blacklisted_apps)
	private ViolationsToAddOrRemove checkCriterionGeneralBlacklistedApps(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		final List<InstalledApp> illegalAppsFound = new ArrayList<InstalledApp>();

		// get blacklisted apps and convert them to a set for faster access
		final List<AppReputationJson> blacklist = parseAppReputation(criterion, "blacklist");
		// No blacklist, or a device with no installed apps, yields no offending apps, and the loop
		// below then removes every old violation of this type.
		if ((blacklist != null) && !blacklist.isEmpty()) {

			// compare with actually installed apps
			if ((device.getInstalledApps() != null) && !device.getInstalledApps().isEmpty()) {
				final Set<String> blackListSet = new HashSet<String>(blacklist.size());
				for (final AppReputationJson blacklistApp : blacklist) {
					// Identifiers are lowercased on both sides, so matching ignores case. For
					// example, a blacklisted "com.Example.App" matches an installed
					// "com.example.app".
					blackListSet.add(blacklistApp.getIdentifier().toLowerCase());
				}

				// check found app against list
				for (final InstalledApp installedApp : device.getInstalledApps()) {
					if (blackListSet.contains(installedApp.getIdentifier().toLowerCase())) {
						illegalAppsFound.add(installedApp);
					}
				}
			}
		}

		// check if already existing violations are still present
		for (final ComplianceViolation oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				// Each offending app gets its own violation, identified by its info text. That
				// text is the name plus " (identifier)" when an identifier exists, for example
				// "Foo (com.foo)", or just "Foo" without one. An old violation survives only if a
				// currently found app produces the same text.
				final String violationInfo = oldViolation.getInfo();
				// check if still present
				for (final InstalledApp illegalApp : illegalAppsFound) {
					String appInfo = illegalApp.getName();
					if ((illegalApp.getIdentifier() != null) && (illegalApp.getIdentifier().length() > 0)) {
						appInfo += " (" + illegalApp.getIdentifier() + ")";
					}
					if (violationInfo.equals(appInfo)) {
						stillFound = true;
					}
				}

				// if illegal app is no longer installed remove existing violation
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		// add new illegal apps found as violations
		for (final InstalledApp illegalApp : illegalAppsFound) {
			String appInfo = illegalApp.getName();

			if ((illegalApp.getIdentifier() != null) && (illegalApp.getIdentifier().length() > 0)) {
				appInfo += " (" + illegalApp.getIdentifier() + ")";
			}

			// check if violations already exists
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				// A found app whose text already exists among the old violations of this type is
				// not added again. A renamed app produces a different text and so shows up as one
				// removal plus one addition.
				if (oldViolation.getType().equals(criterion.getCriteriaKey()) && oldViolation.getInfo().equals(appInfo)) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(appInfo);
				changedViolations.addViolationToAdd(newViolation);
			}

		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_whitelisted_apps)
	private ViolationsToAddOrRemove checkCriterionGeneralWhitelistedApps(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		final List<InstalledApp> illegalAppsFound = new ArrayList<InstalledApp>();

		// get whitelisted apps and convert them to a set for faster access
		final List<AppReputationJson> whiteList = parseAppReputation(criterion, "whiteList");

		// An empty whitelist flags nothing, because this block is skipped and every old violation
		// of this type is then removed. A non-empty whitelist flags every installed app not on it,
		// apart from the exempt statuses below.
		if (!whiteList.isEmpty() && !device.getInstalledApps().isEmpty()) {
			final Set<String> whiteListSet = new HashSet<String>(whiteList.size());
			for (final AppReputationJson whiteListedApp : whiteList) {
				whiteListSet.add(whiteListedApp.getIdentifier().toLowerCase());
			}

			// check each installed app for being whitelisted
			for (final InstalledApp installedApp : device.getInstalledApps()) {
				boolean isWhiteListed = false;
				// apps are always treated as whitelisted, if they are:
				// * "system" (Android) app
				// * "containerNonRemovable" (Android) (non-removable KNOX app)
				if ("system".equalsIgnoreCase(installedApp.getStatus()) || "containerNonRemovable".equalsIgnoreCase(installedApp.getStatus())) {
					isWhiteListed = true;
				} else if (whiteListSet.contains(installedApp.getIdentifier().toLowerCase())) {
					isWhiteListed = true;
				}

				if (!isWhiteListed) {
					illegalAppsFound.add(installedApp);
				}
			}
		}

		// check if already existing violations are still present
		for (final ComplianceViolation oldViolation : oldViolations) {
			// Old violations are kept or dropped by the same name-and-identifier text used for the
			// blacklist, so the two checks store their info in the same format.
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				final String violationInfo = oldViolation.getInfo();
				// check if still present
				for (final InstalledApp illegalApp : illegalAppsFound) {
					String appInfo = illegalApp.getName();
					if ((illegalApp.getIdentifier() != null) && (illegalApp.getIdentifier().length() > 0)) {
						appInfo += " (" + illegalApp.getIdentifier() + ")";
					}
					if (violationInfo.equals(appInfo)) {
						stillFound = true;
					}
				}

				// if illegal app is no longer installed remove existing violation
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		// add new illegal apps found as violations
		for (final InstalledApp illegalApp : illegalAppsFound) {
			String appInfo = illegalApp.getName();

			if ((illegalApp.getIdentifier() != null) && (illegalApp.getIdentifier().length() > 0)) {
				appInfo += " (" + illegalApp.getIdentifier() + ")";
			}

			// check if violations already exists
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey()) && oldViolation.getInfo().equals(appInfo)) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(appInfo);
				changedViolations.addViolationToAdd(newViolation);
			}

		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_mandatory_apps)
	private ViolationsToAddOrRemove checkCriterionGeneralMandatoryApps(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		// get mandatory apps and convert them to a map for faster access
		final List<AppReputationJson> mandatoryList = parseAppReputation(criterion, "mandatoryList");
		// Keys are lowercased identifiers. If two list entries share an identifier, the later
		// entry replaces the earlier one.
		final Map<String, AppReputationJson> mandatoryAppsNotFound = new HashMap<String, AppReputationJson>(mandatoryList.size());
		if (!mandatoryList.isEmpty()) {
			for (final AppReputationJson app : mandatoryList) {
				mandatoryAppsNotFound.put(app.getIdentifier().toLowerCase(), app);
			}

			// check each installed app to reduce list of mandatory apps not
			// existing on device
			for (final InstalledApp installedApp : device.getInstalledApps()) {
				// Each installed identifier removes its entry, ignoring case, so whatever remains
				// is missing from the device. When the mandatory list is empty this loop is
				// skipped, nothing is missing, and all old violations of this type go.
				mandatoryAppsNotFound.remove(installedApp.getIdentifier().toLowerCase());
			}

		}

		// check if already existing violations are still present
		for (final ComplianceViolation oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillNotFound = false;
				final String violationInfo = oldViolation.getInfo();
				// check if still missing
				for (final AppReputationJson mandatoryApp : mandatoryAppsNotFound.values()) {
					// Here the info text comes from the reputation entry, not from an installed
					// app. For example, a missing entry named "Mail" with identifier "com.mail"
					// gives "Mail (com.mail)", and that violation is removed once the app appears.
					String appInfo = mandatoryApp.getName();
					if ((mandatoryApp.getIdentifier() != null) && (mandatoryApp.getIdentifier().length() > 0)) {
						appInfo += " (" + mandatoryApp.getIdentifier() + ")";
					}
					if (violationInfo.equals(appInfo)) {
						stillNotFound = true;
					}
				}

				// if mandatory app is now present remove existing violation
				if (!stillNotFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		// add new mandatory apps found missing as violations
		for (final AppReputationJson mandatoryApp : mandatoryAppsNotFound.values()) {
			String appInfo = mandatoryApp.getName();

			if ((mandatoryApp.getIdentifier() != null) && (mandatoryApp.getIdentifier().length() > 0)) {
				appInfo += " (" + mandatoryApp.getIdentifier() + ")";
			}

			// check if violations already exists
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey()) && oldViolation.getInfo().equals(appInfo)) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(appInfo);
				changedViolations.addViolationToAdd(newViolation);
			}

		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_data_roaming_enabled)
	private ViolationsToAddOrRemove checkCriterionGeneralDataRoamingEnabled(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		// data roaming is not checked on windows phone devices
		if (!OsPlatform.windowsphone.equals(device.getOs().getPlatform())) {

			final Boolean roamingEnabled = DeviceUtils.isDataRoamingEnabled(device);

			// A criterion value of true allows roaming. When the criterion disallows it, the
			// device violates only if roaming is known to be on. A null result, meaning unknown,
			// does not violate.
			if (!BooleanParser.isValueTrue(criterion.getValue()) && (roamingEnabled != null) && roamingEnabled.booleanValue()) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {

			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("data roaming enabled");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_root_allowed)
	private ViolationsToAddOrRemove checkCriterionAndroidRootAllowed(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		// The status must equal "rooted" or "maybe rooted" exactly, with matching case. A
		// criterion value of true allows rooted devices, and a missing property never violates.
		final String rootStatus = device.getPropertyValue("Root status");

		if (!BooleanParser.isValueTrue(criterion.getValue())) {
			if ((rootStatus != null) && (rootStatus.equals("rooted") || rootStatus.equals("maybe rooted"))) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				// The raw status becomes the info, so it reads "rooted" or "maybe rooted".
				newViolation.setInfo(rootStatus);
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_adb_allowed)
	private ViolationsToAddOrRemove checkCriterionAndroidAdbAllowed(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String adbStatus = device.getPropertyValue("Android Debug Bridge enabled");

		// A criterion value of true allows ADB. Otherwise the device violates only when the
		// property is present and parses as true.
		if (!BooleanParser.isValueTrue(criterion.getValue())) {
			if ((adbStatus != null) && (BooleanParser.isValueTrue(adbStatus))) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("Android debug bridge (ADB) enabled");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_usage_access)
	private ViolationsToAddOrRemove checkCriterionAndroidUsageAccess(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean usageAccessViolated = false;
		boolean batteryOptimizationViolated = false;
		
		// usage access does only make sense if criterion is NOT configured to allow it
		if (!BooleanParser.isValueTrue(criterion.getValue())) {

			// check usage access
			final String accessActive = device.getPropertyValue("usageAccessActive");
			final String accessRelevant = device.getPropertyValue("usageAccessRelevant");
			// check violation
			usageAccessViolated = !BooleanParser.isValueTrue(accessActive) && BooleanParser.isValueTrue(accessRelevant);

			// check battery optimization
			final String batteryOptimizationActive = device.getPropertyValue("ignoreBatteryOptimizationActive");
			final String batteryOptimizationRelevant = device.getPropertyValue("ignoreBatteryOptimizationRelevant");
			// check violation
			batteryOptimizationViolated = !BooleanParser.isValueTrue(batteryOptimizationActive) && BooleanParser.isValueTrue(batteryOptimizationRelevant);

		}
		
		
		if (usageAccessViolated || batteryOptimizationViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			// A single fixed info text covers both causes, so switching from one cause to the
			// other changes nothing on an existing violation.
			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("Required SMC app permissions disabled");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}
	
	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_knox_container_active)
	private ViolationsToAddOrRemove checkCriterionAndroidKnoxContainerActive(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String knoxContainerActive = device.getPropertyValue("knox_container_state");

		// Unlike most checks here, a missing property counts against the device. When the
		// criterion is true, any state other than exactly "CONTAINER_ACTIVE", including null,
		// violates.
		if (BooleanParser.isValueTrue(criterion.getValue())) {
			if (!"CONTAINER_ACTIVE".equals(knoxContainerActive)) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("No active KNOX container found on device");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_nonmarket_allowed)
	private ViolationsToAddOrRemove checkCriterionAndroidNonmarketAllowed(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String nonMarketStatus = device.getPropertyValue("Install non-market apps");

		// A criterion value of true allows non-market installs. A missing property never violates.
		if (!BooleanParser.isValueTrue(criterion.getValue())) {
			if ((nonMarketStatus != null) && (BooleanParser.isValueTrue(nonMarketStatus))) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("non-market app installation activated");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_jailbreak_allowed)
	private ViolationsToAddOrRemove checkCriterionIosJailbreakAllowed(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		// This reads the same "Root status" property and uses the same two values as the Android
		// root check. Only the criterion key, and therefore the violation type, differs.
		final String rootStatus = device.getPropertyValue("Root status");

		if (!BooleanParser.isValueTrue(criterion.getValue())) {
			if ((rootStatus != null) && (rootStatus.equals("rooted") || rootStatus.equals("maybe rooted"))) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(rootStatus);
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_max_app_sync_gap)
	private ViolationsToAddOrRemove checkCriterionIosMaxAppSyncGap(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		long maxDiff = 0;

		try {
			maxDiff = Long.parseLong(criterion.getValue());

		} catch (final NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max ios app sync gap=\"" + criterion.getValue() + "\"");
		}

		long lastSync = 0;

		// Only the app sync date counts here. The native sync date used by the general sync-gap
		// check is ignored.
		final Date lastAppSyncDate = device.getLastAppSyncDate();

		if (lastAppSyncDate != null) {
			lastSync = lastAppSyncDate.getTime();
		}

		if ((maxDiff != -1) && (System.currentTimeMillis() - lastSync) > maxDiff) {

			ComplianceViolation existingViolation = null;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					existingViolation = oldViolation;
					break;
				}
			}

			if (existingViolation == null) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				// A device that never synced gets "no initial sync" instead of a limit text. After
				// its first sync, if it is still over the limit, the info changes to "> ..." and
				// the old violation is replaced by a new copy.
				if (lastSync == 0) {
					newViolation.setInfo("no initial sync");
				} else {
					newViolation.setInfo("> " + millisecondsToDescription(maxDiff));
				}
				changedViolations.addViolationToAdd(newViolation);
			} else {

				String newInfo = null;

				if (lastSync == 0) {
					newInfo = "no initial sync";
				} else {
					newInfo = "> " + millisecondsToDescription(maxDiff);
				}

				if (!newInfo.equals(existingViolation.getInfo())) {
					final ComplianceViolation newViolation = new ComplianceViolation();
					newViolation.setType(criterion.getCriteriaKey());
					newViolation.setDevice(device);
					newViolation.setInfo(newInfo);
					changedViolations.addViolationToAdd(newViolation);
					changedViolations.addViolationToRemove(existingViolation);
				}
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;

	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wp_max_app_sync_gap)
	private ViolationsToAddOrRemove checkCriterionWpMaxAppSyncGap(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		long maxDiff = 0;

		try {
			// The Windows Phone gap check works like the iOS one: the app sync date, -1 disables,
			// 0 means never synced, and an unparsable value throws so checkDevice skips the
			// criterion.
			maxDiff = Long.parseLong(criterion.getValue());

		} catch (final NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max win phone app sync gap=\"" + criterion.getValue() + "\"");
		}

		long lastSync = 0;

		final Date lastAppSyncDate = device.getLastAppSyncDate();

		if (lastAppSyncDate != null) {
			lastSync = lastAppSyncDate.getTime();
		}

		if ((maxDiff != -1) && (System.currentTimeMillis() - lastSync) > maxDiff) {

			ComplianceViolation existingViolation = null;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					existingViolation = oldViolation;
					break;
				}
			}

			if (existingViolation == null) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				if (lastSync == 0) {
					newViolation.setInfo("no initial sync");
				} else {
					newViolation.setInfo("> " + millisecondsToDescription(maxDiff));
				}
				changedViolations.addViolationToAdd(newViolation);
			} else {

				String newInfo = null;

				if (lastSync == 0) {
					newInfo = "no initial sync";
				} else {
					newInfo = "> " + millisecondsToDescription(maxDiff);
				}

				if (!newInfo.equals(existingViolation.getInfo())) {
					final ComplianceViolation newViolation = new ComplianceViolation();
					newViolation.setType(criterion.getCriteriaKey());
					newViolation.setDevice(device);
					newViolation.setInfo(newInfo);
					changedViolations.addViolationToAdd(newViolation);
					changedViolations.addViolationToRemove(existingViolation);
				}
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wp_encryption_active)
	private ViolationsToAddOrRemove checkCriterionWpEncryptionActive(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String encryptionStatus = device.getPropertyValue("Device encryption status");

		// A criterion value of true requires encryption. A device violates only when it reports a
		// status that is not true. A missing property does not violate.
		if (BooleanParser.isValueTrue(criterion.getValue())) {
			if ((encryptionStatus != null) && !BooleanParser.isValueTrue(encryptionStatus)) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("unencrypted");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wd_encryption_active)
	private ViolationsToAddOrRemove checkCriterionWdEncryptionActive(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		// This reads the same property and applies the same rule as the Windows Phone encryption
		// check, but under the Windows desktop criterion key.
		final String encryptionStatus = device.getPropertyValue("Device encryption status");

		if (BooleanParser.isValueTrue(criterion.getValue())) {
			if ((encryptionStatus != null) && !BooleanParser.isValueTrue(encryptionStatus)) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("unencrypted");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wd_defender_enabled)
	private ViolationsToAddOrRemove checkCriterionWdDefenderEnabled(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String defenderStatus = device.getPropertyValue("Defender enabled");

		// Violated only when the criterion requires the feature and the device reports the
		// property with a value that is not true. A missing property passes.
		if (BooleanParser.isValueTrue(criterion.getValue())) {
			if ((defenderStatus != null) && !BooleanParser.isValueTrue(defenderStatus)) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("unprotected");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wd_defender_computer_state_clean)
	private ViolationsToAddOrRemove checkCriterionWdDefenderComputerStateClean(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String defenderComputerState = device.getPropertyValue("Defender computer state");

		if (BooleanParser.isValueTrue(criterion.getValue())) {
			// Any reported state other than exactly "Clean", with that case, violates. The state
			// text itself becomes the info.
			if ((defenderComputerState != null) && !"Clean".equals(defenderComputerState)) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {

					// detail maybe has changed --> update this violation!
					oldViolation.setInfo(defenderComputerState);
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(defenderComputerState);
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wd_defender_signature_up_to_date)
	private ViolationsToAddOrRemove checkCriterionWdSignatureUpToDate(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String defenderSignatureOutOfDate = device.getPropertyValue("Defender signature out of date");

		if (BooleanParser.isValueTrue(criterion.getValue())) {
			// The property reports an out-of-date signature, so here a true value is what
			// violates. That is the reverse of the enabled check above.
			if ((defenderSignatureOutOfDate != null) && (BooleanParser.isValueTrue(defenderSignatureOutOfDate))) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("Defender signature outdated");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	/**
	 * This method checks compliance of a given criterion for a given device. If a violation is found or a prev
	 * violation already exist according actons performed
	 * 
	 * @param criterion
	 *            - criterion to check against device
	 * @param device
	 *            - device in check for compliance
	 * @param oldViolations
	 *            - List of compliance violations assigned to device before compliance checks
	 */
	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_managed)
	private ViolationsToAddOrRemove checkCriterionGeneralManaged(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		// The criterion value is not read at all. Only the device's managed state decides, and
		// this is the one check checkDevice still runs for unmanaged devices.
		if (!ManagedState.managed.equals(device.getManagedState())) {
			criterionViolated = true;
		}
		
		if (criterionViolated) {

			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("not managed");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_max_scan_gap)
	private ViolationsToAddOrRemove checkCriterionGeneralSmsecMaxScanGap(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

        // Without the customer's advanced license the criterion value is not parsed. Old
        // violations of this type are cleared and the method returns early.
        if (!device.getDeviceGroup().getCustomer().getAdvancedLicense()) {
            // compliance check skipped, remove old violations found earlier
            for (final ComplianceViolation oldViolation : oldViolations) {
                if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
                    changedViolations.addViolationToRemove(oldViolation);
                }
            }
            return changedViolations;
        }

        long maxDiff = 0;

		try {
            maxDiff = Long.parseLong(criterion.getValue());

		} catch (final NumberFormatException e) {
			throw new ComplianceCriterionCheckException("could not parse max smsec scan gap=\"" + criterion.getValue() + "\"");
		}

		final ScanResult scanResult = device.getScanResult();

		long lastScan = 0;

		// No scan result, or one with no scan date, leaves lastScan at 0. Any limit other than -1
		// is then exceeded and the info reads "no initial scan".
		if (scanResult != null && scanResult.getScanDate() != null) {
			lastScan = scanResult.getScanDate().getTime();
		}

		if ((maxDiff != -1) && (System.currentTimeMillis() - lastScan) > maxDiff) {

			ComplianceViolation existingViolation = null;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					existingViolation = oldViolation;
					break;
				}
			}

			if (existingViolation == null) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				if (lastScan == 0) {
					newViolation.setInfo("no initial scan");
				} else {
					newViolation.setInfo("> " + millisecondsToDescription(maxDiff));
				}
				changedViolations.addViolationToAdd(newViolation);
			} else {

				String newInfo = null;

				if (lastScan == 0) {
					newInfo = "no initial scan";
				} else {
					newInfo = "> " + millisecondsToDescription(maxDiff);
				}

				// As with sync gaps, the old violation is replaced by a new copy only when the
				// text changes, either because the limit changed or because a first scan moved the
				// text from "no initial scan" to "> ...".
				if (!newInfo.equals(existingViolation.getInfo())) {
					final ComplianceViolation newViolation = new ComplianceViolation();
					newViolation.setType(criterion.getCriteriaKey());
					newViolation.setDevice(device);
					newViolation.setInfo(newInfo);
					changedViolations.addViolationToAdd(newViolation);
					changedViolations.addViolationToRemove(existingViolation);
				}
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_passcode_present)
	private ViolationsToAddOrRemove checkCriterionGeneralPasscodePresent(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		// The property is read only when a passcode is required. A device that does not report the
		// property does not violate.
		if (BooleanParser.isValueTrue(criterion.getValue())) {
			final String codePresent = device.getPropertyValue("PasscodePresent");

			if ((codePresent != null) && !BooleanParser.isValueTrue(codePresent)) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("no passcode");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_encryption_active)
	private ViolationsToAddOrRemove checkCriterionAndroidEncryptionActive(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String encryptionStatus = device.getPropertyValue("Device admin encryption status");

		if (BooleanParser.isValueTrue(criterion.getValue())) {
			// Only the exact status "Active" passes. A missing property does not violate.
			if ((encryptionStatus != null) && !encryptionStatus.equals("Active")) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);

				String info = "unencrypted";

				if (encryptionStatus != null) {
					// The info depends on the status: "Default Key" becomes "default encryption
					// key is used", and any other status is lowercased, for example "Inactive"
					// becomes "inactive".
					info = encryptionStatus.equals("Default Key") ? "default encryption key is used" : encryptionStatus.toLowerCase();
				}

				newViolation.setInfo(info);
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_encryption_active)
	private ViolationsToAddOrRemove checkCriterionIosEncryptionActive(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String encryptionStatus = device.getPropertyValue("HardwareEncryptionCaps");

		if (BooleanParser.isValueTrue(criterion.getValue())) {
			// Any of these three exact capability strings satisfies the criterion. Any other
			// reported value violates. A missing property passes.
			if ((encryptionStatus != null) && !encryptionStatus.equals("File-level encryption") && !encryptionStatus.equals("Block-level encryption")
					&& !encryptionStatus.equals("Block-level and file-level encryption")) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				// The raw capability string is kept in the info behind a "status " prefix.
				newViolation.setInfo(encryptionStatus == null ? "unencrypted" : "status " + encryptionStatus);
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_voice_roaming_enabled)
	private ViolationsToAddOrRemove checkCriterionGeneralVoiceRoamingEnabled(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		// remove all violations
		// to avoid violations staying stored forever
		for (final ComplianceViolation oldViolation : oldViolations) {
			// The criterion value and the device are ignored. This check never adds a violation
			// and only clears the existing ones of its type.
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				changedViolations.addViolationToRemove(oldViolation);
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_app_locate_active)
	private ViolationsToAddOrRemove checkCriterionIosAppLocateActive(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();
		boolean criterionViolated = false;

		final String appLocateStatus = device.getPropertyValue("locateAllowed");

		if (BooleanParser.isValueTrue(criterion.getValue())) {
			// Unlike most property checks, a missing value violates here when the criterion is
			// enabled. The info then reads "unsupported", while a reported value that is not true
			// gives "not allowed".
			if ((appLocateStatus == null)) {
				criterionViolated = true;
			} else if (!BooleanParser.isValueTrue(appLocateStatus)) {
				criterionViolated = true;
			}
		}

		if (criterionViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				String status = "unsupported";

				if (appLocateStatus != null) {
					if (!BooleanParser.isValueTrue(appLocateStatus)) {
						status = "not allowed";
					} else {
						status = appLocateStatus;
					}
				}

				newViolation.setInfo(status);
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_malware_allowed)
	private ViolationsToAddOrRemove checkCriterionGeneralSmsecMalwareAllowed(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		// Without the advanced license this check only clears old violations of its type and
		// returns before reading the scan result.
		if (!device.getDeviceGroup().getCustomer().getAdvancedLicense()) {
			// compliance check skipped, remove old violations found earlier
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
			
			return changedViolations;
		}
		
		final List<String> malwareApps = new ArrayList<String>();

		// A criterion value of true allows malware. The list then stays empty, and every old
		// violation of this type is removed below.
		if (!BooleanParser.isValueTrue(criterion.getValue())) {

			long maliciousCount = 0;
			final ScanResult scanResult = device.getScanResult();

			if (scanResult != null) {
				maliciousCount = scanResult.getMaliciousCount();
			}

			// Details are scanned only when the malicious count is positive, and only entries of
			// type threat are taken. Each text is "name (identifier) " with a trailing space, and
			// later matching compares these texts exactly.
			if (maliciousCount > 0 && device.getScanResult() != null) {
				final List<ScanDetail> scanDetails = device.getScanResult().getScanDetails();
				for (final ScanDetail detail : scanDetails) {
					if (detail.getThreatType() == ThreatType.threat) {
						malwareApps.add(detail.getName() + " (" + detail.getIdentifier() + ") ");
					}
				}
			}
		}

		// check if already existing violations are still present
		for (final ComplianceViolation oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				final String violationInfo = oldViolation.getInfo();
				// check if still present
				for (final String malwareApp : malwareApps) {
					// An old violation stays only if its info equals one of the current texts
					// character for character, trailing space included.
					if (violationInfo.equals(malwareApp)) {
						stillFound = true;
					}
				}

				// if malware app is no longer found remove existing violation
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		// add new malware apps found as violations
		for (final String malwareApp : malwareApps) {

			// check if violations already exists
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				// One violation is kept per distinct text. A threat already recorded with the same
				// text is not added again.
				if (oldViolation.getType().equals(criterion.getCriteriaKey()) && oldViolation.getInfo().equals(malwareApp)) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(malwareApp);
				changedViolations.addViolationToAdd(newViolation);
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_suspicious_allowed)
	private ViolationsToAddOrRemove checkCriterionGeneralSmsecSuspiciousAllowed(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		if (!device.getDeviceGroup().getCustomer().getAdvancedLicense()) {
			// compliance check skipped, remove old violations found earlier
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
			
			return changedViolations;
		}
		
		final List<String> suspiciousApps = new ArrayList<String>();

		// A criterion value of true allows suspicious apps. Otherwise entries of type suspicious
		// are collected, but only when the scan reports a positive suspicious count.
		if (!BooleanParser.isValueTrue(criterion.getValue())) {

			long suspiciousCount = 0;
			final ScanResult scanResult = device.getScanResult();

			if (scanResult != null) {
				suspiciousCount = scanResult.getSuspiciousCount();
			}

			// The same "name (identifier) " format as the malware check, trailing space included,
			// so stored violations match on later runs.
			if (suspiciousCount > 0 && device.getScanResult() != null) {
				final List<ScanDetail> scanDetails = device.getScanResult().getScanDetails();
				for (final ScanDetail detail : scanDetails) {
					if (detail.getThreatType() == ThreatType.suspicious) {
						suspiciousApps.add(detail.getName() + " (" + detail.getIdentifier() + ") ");
					}
				}
			}
		}

		// check if already existing violations are still present
		for (final ComplianceViolation oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				final String violationInfo = oldViolation.getInfo();
				// check if still present
				for (final String suspiciousApp : suspiciousApps) {
					if (violationInfo.equals(suspiciousApp)) {
						stillFound = true;
					}
				}

				// if suspicious app is no longer found remove existing violation
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		// add new suspicious apps found as violations
		for (final String suspiciousApp : suspiciousApps) {

			// check if violations already exists
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey()) && oldViolation.getInfo().equals(suspiciousApp)) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(suspiciousApp);
				changedViolations.addViolationToAdd(newViolation);
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_unwanted_allowed)
	private ViolationsToAddOrRemove checkCriterionGeneralSmsecUnwantedAllowed(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		if (!device.getDeviceGroup().getCustomer().getAdvancedLicense()) {
			// compliance check skipped, remove old violations found earlier
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}

			return changedViolations;
		}

		final List<String> unwantedApps = new ArrayList<String>();

		// A criterion value of true allows unwanted apps. Otherwise entries of type pua are
		// collected, but only when the scan's pua count is positive.
		if (!BooleanParser.isValueTrue(criterion.getValue())) {

			long puaCount = 0;
			final ScanResult scanResult = device.getScanResult();

			if (scanResult != null) {
				puaCount = scanResult.getPuaCount();
			}

			if (puaCount > 0 && device.getScanResult() != null) {
				final List<ScanDetail> scanDetails = device.getScanResult().getScanDetails();
				for (final ScanDetail detail : scanDetails) {
					if (detail.getThreatType() == ThreatType.pua) {
						unwantedApps.add(detail.getName() + " (" + detail.getIdentifier() + ") ");
					}
				}
			}
		}

		// check if already existing violations are still present
		for (final ComplianceViolation oldViolation : oldViolations) {
			if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
				boolean stillFound = false;
				final String violationInfo = oldViolation.getInfo();
				// check if still present
				for (final String unwanted : unwantedApps) {
					// An old violation of this type stays only if one of the current texts matches
					// it exactly.
					if (violationInfo.equals(unwanted)) {
						stillFound = true;
					}
				}

				// if unwanted app is no longer found remove existing violation
				if (!stillFound) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		// add new unwanted apps found as violations
		for (final String unwanted : unwantedApps) {

			// check if violations already exists
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey()) && oldViolation.getInfo().equals(unwanted)) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo(unwanted);
				changedViolations.addViolationToAdd(newViolation);
			}
		}

		return changedViolations;
	}

	@CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_usage_access)
	private ViolationsToAddOrRemove checkCriterionSmsecAndroidUsageAccess(final ComplianceCriteria criterion, final Device device, final List<ComplianceViolation> oldViolations)
			throws ComplianceCriterionCheckException {

		final ViolationsToAddOrRemove changedViolations = new ViolationsToAddOrRemove();

		// As in the other scan checks, a missing advanced license clears old violations and skips
		// the evaluation.
		if (!device.getDeviceGroup().getCustomer().getAdvancedLicense()) {
			// compliance check skipped, remove old violations found earlier
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}

			return changedViolations;
		}
		
		boolean usageAccessViolated = false;
		boolean batteryOptimizationViolated = false;
		
		// usage access does only make sense if criterion is NOT configured to allow it
		if (!BooleanParser.isValueTrue(criterion.getValue())) {

			// check usage access
			final String accessActive = device.getPropertyValue("smsec_app.usageAccessActive");
			final String accessRelevant = device.getPropertyValue("smsec_app.usageAccessRelevant");
			// check violation
			usageAccessViolated = !BooleanParser.isValueTrue(accessActive) && BooleanParser.isValueTrue(accessRelevant);

			// check battery optimization
			final String batteryOptimizationActive = device.getPropertyValue("smsec_app.ignoreBatteryOptimizationActive");
			final String batteryOptimizationRelevant = device.getPropertyValue("smsec_app.ignoreBatteryOptimizationRelevant");
			// check violation
			batteryOptimizationViolated = !BooleanParser.isValueTrue(batteryOptimizationActive) && BooleanParser.isValueTrue(batteryOptimizationRelevant);

		}
		
		
		if (usageAccessViolated || batteryOptimizationViolated) {
			// check if device already has violation
			boolean alreadyExists = false;

			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				final ComplianceViolation newViolation = new ComplianceViolation();
				newViolation.setType(criterion.getCriteriaKey());
				newViolation.setDevice(device);
				newViolation.setInfo("Required SMSec app permissions disabled");
				changedViolations.addViolationToAdd(newViolation);
			}
		} else {
			// criterion obviously not violated any longer
			for (final ComplianceViolation oldViolation : oldViolations) {
				if (oldViolation.getType().equals(criterion.getCriteriaKey())) {
					changedViolations.addViolationToRemove(oldViolation);
				}
			}
		}

		return changedViolations;
	}

	/**
	 * Update the EAS Traffic flag on the given device.
	 * 
	 * @param device
	 *            the device to be updated
	 * @param allowed
	 *            true if EAS traffic shall be allowed
	 */
	private void updateEasTrafficFlag(final Device device, final boolean allowed) {
		// Only moves between ALLOWED_BY_COMPLIANCE and DENIED_BY_COMPLIANCE. A device in any other
		// EAS state, or in the state already matching "allowed", is left unchanged.
		if (EASState.ALLOWED_BY_COMPLIANCE.equals(device.getEasState()) && !allowed) {
			device.setEasState(EASState.DENIED_BY_COMPLIANCE);
		} else if (EASState.DENIED_BY_COMPLIANCE.equals(device.getEasState()) && allowed) {
			device.setEasState(EASState.ALLOWED_BY_COMPLIANCE);
		}
	}

	/**
	 * Update the NAC flag on the given device.
	 * 
	 * @param device
	 *            the device to be updated
	 * @param allowed
	 *            true if Network Access shall be allowed
	 */
	private void updateNacFlag(final Device device, final boolean allowed) {
		// Same two-state rule for network access: states other than the two compliance states are
		// never touched.
		if (NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState()) && !allowed) {
			device.setNacState(NACState.DENIED_BY_COMPLIANCE);
		} else if (NACState.DENIED_BY_COMPLIANCE.equals(device.getNacState()) && allowed) {
			device.setNacState(NACState.ALLOWED_BY_COMPLIANCE);
		}
	}

	/**
	 * Update the SME flag on the given device.
	 * 
	 * @param device
	 *            the device to be updated
	 * @param allowed
	 *            true if SME shall be allowed
	 */
	private void updateSMEFlag(final Device device, final boolean allowed) {
		// Same two-state rule for SME. checkDevice calls this only for iOS and Android devices.
		if (SMEState.ALLOWED_BY_COMPLIANCE.equals(device.getSmeState()) && !allowed) {
			device.setSmeState(SMEState.DENIED_BY_COMPLIANCE);
		} else if (SMEState.DENIED_BY_COMPLIANCE.equals(device.getSmeState()) && allowed) {
			device.setSmeState(SMEState.ALLOWED_BY_COMPLIANCE);
		}
	}

	/**
	 * Reads the duration as a calendar date counted from the epoch, in UTC and the default locale,
	 * so the weeks depend on the locale. 86400000 ms is January 2nd and gives "1 day", 7200000 ms
	 * gives "2 hours", and 604800000 ms (seven days) falls in the second week of the year and gives
	 * "1 week".
	 */
	private String millisecondsToDescription(final long ms) {
		final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(new Date(ms));

		// minus 1 because 1st week of year =
		// 1
		final int weeks = cal.get(Calendar.WEEK_OF_YEAR) - 1;
		// minus 1 because 1st day of year =
		// 1
		final int days = cal.get(Calendar.DAY_OF_YEAR) - 1;
		// Only the hour of the day is read, so any remainder under a day is dropped once days are
		// counted. For example, 90000000 ms (25 hours) gives "1 day".
		final int hours = cal.get(Calendar.HOUR_OF_DAY);

		// Whole weeks are checked first, then days, then hours, and only the largest non-zero unit
		// is reported.
		if (weeks == 1) {
			return weeks + " week";

		} else if (weeks > 1) {
			return weeks + " weeks";

		} else if (days == 1) {
			return days + " day";

		} else if (days > 0) {
			return days + " days";

		} else if (hours == 1) {
			return hours + " hour";

		} else if (hours > 1) {
			return hours + " hours";

		} else {
			// A duration under an hour, such as 1800000 ms, gives an empty string when the week
			// and day counts are zero, so the violation info is then just "> ".
			return "";
		}
	}

	/**
	 * check if compliance is activated in the compliance criteria set for the device's OS type
	 */
	private boolean isCheckForPlatformEnabled(final Os platform, final ComplianceCriteriaSet criteriaSet) {
		// Each known platform reads its own flag on the criteria set. An unrecognised platform
		// returns false, which makes checkDevice remove every existing violation for the device.
		if (OsPlatform.android.equals(platform.getPlatform())) {
			return criteriaSet.getAndroidEnabled();
		} else if (OsPlatform.ios.equals(platform.getPlatform())) {
			return criteriaSet.getIosEnabled();
		} else if (OsPlatform.windowsphone.equals(platform.getPlatform())) {
			return criteriaSet.getWinphoneEnabled();
		} else if (OsPlatform.windowsdesktop.equals(platform.getPlatform())) {
			return criteriaSet.getWindesktopEnabled();
		} else {
			return false;
		}

	}

	/**
	 * Runtime retention is required because the constructor reads this annotation by reflection.
	 * Without it, getAnnotation returns null and no check method would be registered.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface CriteriaType {
		/**
		 * The criteria type that a method handles. The constructor uses it as the key in the
		 * dispatch map.
		 */
		ComplianceCriteriaType complianceCriteriaType();
	}

	/**
	 * Both lists start empty, so checkDevice can addAll from any result without null tests. The
	 * getters hand out the live lists, not copies.
	 */
	private static class ViolationsToAddOrRemove {

		private List<ComplianceViolation> violationsToAdd;
		private List<ComplianceViolation> violationsToRemove;

		public ViolationsToAddOrRemove() {

			this.violationsToAdd = new ArrayList<ComplianceViolation>();
			this.violationsToRemove = new ArrayList<ComplianceViolation>();
		}

		public List<ComplianceViolation> getViolationsToAdd() {
			return this.violationsToAdd;
		}

		public void addViolationToAdd(final ComplianceViolation violation) {
			this.violationsToAdd.add(violation);
		}

		public List<ComplianceViolation> getViolationsToRemove() {
			return this.violationsToRemove;
		}

		public void addViolationToRemove(final ComplianceViolation violation) {
			this.violationsToRemove.add(violation);
		}
	}

}
