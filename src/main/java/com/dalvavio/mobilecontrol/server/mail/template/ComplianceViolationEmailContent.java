/*
 * Builds an HTML report mail listing non-compliant devices for one customer. The body starts with
 * an introduction and a paragraph reusing the subject message. For each device, sorted by name, it
 * prints the name and optional description in bold, followed by a bullet list of its violations
 * sorted by type and info. Only violations flagged for admin mail are listed, and their info is
 * appended for a fixed set of criteria types. Device names, descriptions and infos are
 * HTML-escaped before insertion.
 */
package com.dalvavio.mobilecontrol.server.mail.template;

import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.tools.MessageUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class ComplianceViolationEmailContent extends EmailTemplate {

	/**
	 * Orders devices by name, treating a null device or null name as smaller than any named device
	 * and equal to another such entry.
	 */
	static class DeviceNameComparator implements Comparator<Device>, Serializable {

		private static final long serialVersionUID = -6453340530855179770L;

		@Override
		public int compare(Device d1, Device d2) {
			if ((d1 == null) || (d1.getName() == null)) {
				return ((d2 == null) || (d2.getName() == null)) ? 0 : -1;
			} else if ((d2 == null) || (d2.getName() == null)) {
				return 1;
			}
			return d1.getName().compareTo(d2.getName());
		}
	}

	/**
	 * Orders by type first, then by info; ObjectUtils.compare places a null info before any
	 * non-null one.
	 */
	static class ViolationByTypeAndInfoComparator implements Comparator<ComplianceViolation>, Serializable {

		private static final long serialVersionUID = -6453340530855179770L;

		@Override
		public int compare(ComplianceViolation o1, ComplianceViolation o2) {
			int result = o1.getType().compareTo(o2.getType());
			if (result == 0) {
				result = ObjectUtils.compare(o1.getInfo(), o2.getInfo());
			}
			return result;
		}
	}

	private static final String MSG_COMPLIANCE_VIOLATION_MAIL_SUBJECT = "compliance_violation_mail_subject";
	private static final String MSG_COMPLIANCE_VIOLATION_MAIL_TEXT = "compliance_violation_mail_text";

	private List<Device> deviceList;

	private String customerName;

	private MessageUtils msgUtils;

	/**
	 * Captured once in the constructor, so the count in subject and body reflects the list size at
	 * construction.
	 */
	private int sizeOfReportedDevices;

	public ComplianceViolationEmailContent(List<Device> deviceList, String customerName, MessageUtils msgUtils) {
		super();

		this.deviceList = deviceList;
		this.customerName = customerName;
		this.msgUtils = msgUtils;
		this.sizeOfReportedDevices = deviceList.size();
	}

	@Override
	protected String buildContent() {
		StringBuilder sb = new StringBuilder();

		sb.append(msgUtils.getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MAIL_TEXT));
		sb.append("<p>");
		// Subject text reused as the opening paragraph, filled with the same two parameters as
		// getSubject.
		sb.append(msgUtils.getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MAIL_SUBJECT, new String[] { String.valueOf(sizeOfReportedDevices), customerName }));
		sb.append("</p><br/>");

		// Sorts the caller's list in place, so the order change is visible to whoever passed it
		// in.
		Collections.sort(this.deviceList, new DeviceNameComparator());

		for (Device device : this.deviceList) {

			List<ComplianceViolation> violations = device.getComplianceViolations();

			sb.append("<strong>");
			sb.append(escapeHtml(device.getName()));

			if (device.getDescription() != null && !device.getDescription().isEmpty()) {
				sb.append(" (");
				sb.append(escapeHtml(device.getDescription()));
				sb.append(")");
			}

			sb.append("</strong>");

			// Also sorts each device's own violation list in place.
			Collections.sort(violations, new ViolationByTypeAndInfoComparator());

			// A device whose violations are all unflagged still gets its bold name and an empty
			// list.
			sb.append("<ul>");

			for (ComplianceViolation violation : violations) {
				if (violation.getActionEmailAdmin()) {
					sb.append("<li>");
					sb.append(mapCriteriaKeyToDisplayName(violation.getType()));
					// Example: a minimum OS version violation with info 9.0 gives its display
					// name, a colon and 9.0; the same info on a type outside the set shows only
					// the display name.
					if (addViolationInfo(violation)) {
						sb.append(": ");
						sb.append(escapeHtml(violation.getInfo()));
					}
					sb.append("</li>");
				}
			}
			sb.append("</ul>");
		}

		return sb.toString();
	}

	@Override
	protected String buildHeader() {
		StringBuilder sb = new StringBuilder();

		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
		sb.append("<style>");
		sb.append("body { font-family: Calibri, sans-serif; font-size: 14px; }");
		sb.append(".disclaimer { color: #a0a0a0; }");
		sb.append("</style>");
		sb.append("<html><head></head><body>");

		return sb.toString();
	}

	@Override
	protected String buildFooter() {
		StringBuilder sb = new StringBuilder();

		sb.append("</body></html>");

		return sb.toString();
	}

	@Override
	protected String getSubject() {
		return msgUtils.getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MAIL_SUBJECT, new String[] { String.valueOf(sizeOfReportedDevices), customerName });
	}

	private boolean addViolationInfo(ComplianceViolation violation) {

		// Null or empty info is never shown, even for the listed types.
		if (violation.getInfo() == null || violation.getInfo().length() == 0) {
			return false;
		}

		ComplianceCriteriaType type = violation.getType();

		// Info is shown only for these nine types; any other type returns false.
		if (type.equals(ComplianceCriteriaType.general_min_osversion) || type.equals(ComplianceCriteriaType.general_min_clientversion)
				|| type.equals(ComplianceCriteriaType.general_blacklisted_apps)
				|| type.equals(ComplianceCriteriaType.general_whitelisted_apps)
				|| type.equals(ComplianceCriteriaType.general_mandatory_apps)
				|| type.equals(ComplianceCriteriaType.ios_mandatory_profiles)
				|| type.equals(ComplianceCriteriaType.general_smsec_malware_allowed)
				|| type.equals(ComplianceCriteriaType.general_smsec_suspicious_allowed)
				|| type.equals(ComplianceCriteriaType.general_smsec_unwanted_allowed)) {
			return true;
		}

		return false;
	}

	/**
	 * Display text comes from MessageUtils and is inserted without escaping, unlike names and
	 * infos.
	 */
	private String mapCriteriaKeyToDisplayName(ComplianceCriteriaType complianceCriteriaType) {
		return this.msgUtils.mapCriteriaKeyToDisplayName(complianceCriteriaType);
	}

	/**
	 * Escapes the five HTML-special characters, for example a<b becomes a&lt;b. Null is returned
	 * unchanged.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return text;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
