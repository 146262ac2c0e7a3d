/*
 * Builds an HTML mail whose body is a single localized message with the invitation URL as its one
 * parameter, wrapped in fixed header and footer markup, and whose subject is another localized
 * message.
 */
package com.dalvavio.mobilecontrol.server.mail.template;

import com.dalvavio.mobilecontrol.server.tools.MessageUtils;

public class AppleVppMailContent extends EmailTemplate {
	
	private static final String MSG_MAIL_VPP_CONTENT = "mail_vpp_content";
	private static final String MSG_MAIL_VPP_SUBJECT = "mail_vpp_subject";
	/**
	 * Starts empty, so building the mail before setInvitationUrl fills the message parameter with
	 * an empty string.
	 */
	private String invitationUrl = "";
	private MessageUtils msgUtils;
	
	public AppleVppMailContent(MessageUtils msgUtils) {
		super();
		this.msgUtils = msgUtils;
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
	protected String buildContent() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(this.msgUtils.getLocalizedMessage(AppleVppMailContent.MSG_MAIL_VPP_CONTENT, new String[] { this.invitationUrl }));
		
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
		return this.msgUtils.getLocalizedMessage(AppleVppMailContent.MSG_MAIL_VPP_SUBJECT);
	}
	
	/**
	 * Only mutator; it can be called again to reuse the same instance for another URL.
	 */
	public void setInvitationUrl(String invitationUrl) {
		this.invitationUrl = invitationUrl;
	}

}
