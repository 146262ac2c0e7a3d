/*
 * Template-method base for HTML mails: the final buildEmailContent concatenates header, content
 * and footer in that order, and the final buildEmailSubject returns the subclass subject.
 */
package com.dalvavio.mobilecontrol.server.mail.template;

public abstract class EmailTemplate {

	protected abstract String buildHeader();

	protected abstract String buildContent();
	
	protected abstract String buildFooter();
	
	protected abstract String getSubject();
	
	public final String buildEmailContent() {
		StringBuilder sb;
		
		sb = new StringBuilder();
		
		sb.append(this.buildHeader());
		sb.append(this.buildContent());
		sb.append(this.buildFooter());
		
		return sb.toString();
	}

	public final String buildEmailSubject() {
		return this.getSubject();
	}
	
}
