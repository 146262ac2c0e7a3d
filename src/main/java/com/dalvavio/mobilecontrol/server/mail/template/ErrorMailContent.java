/*
 * Wraps a caller-supplied subject and HTML message in the shared header and footer markup.
 */
package com.dalvavio.mobilecontrol.server.mail.template;

public class ErrorMailContent extends EmailTemplate {
	
	private String subject, message;
	
	public ErrorMailContent(String subject) {
		super();
		this.subject = subject;
	}
	
	/**
	 * Must be called before building the content; otherwise buildContent returns null and
	 * StringBuilder appends the text null between header and footer.
	 */
	public void setMessage(String msg) {
		this.message = msg;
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
		// Returned as given, so any markup in the message is rendered as HTML.
		return this.message;
	}

	@Override
	protected String buildFooter() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("</body></html>");
		
		return sb.toString();
	}
	
	@Override
	protected String getSubject() {
		return this.subject;
	}

}
