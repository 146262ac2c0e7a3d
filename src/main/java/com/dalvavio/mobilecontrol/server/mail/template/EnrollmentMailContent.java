/*
 * Produces the enrollment mail for one device platform, choosing a localized body and subject
 * message key by platform and filling each with the caller's parameter arrays. For iOS, the body
 * also depends on whether enrollment is by token, while the subject does not. Unknown platforms
 * yield an inline error text instead of a localized message, so the mail still builds.
 */
package com.dalvavio.mobilecontrol.server.mail.template;

import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.tools.MessageUtils;

public class EnrollmentMailContent extends EmailTemplate {
	
	private static final String MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID = "mail_enrollment_subject_android";
	private static final String MSG_ENROLLMENT_MAIL_SUBJECT_IOS 	= "mail_enrollment_subject_ios";
	private static final String MSG_ENROLLMENT_MAIL_SUBJECT_WINPHONE 	= "mail_enrollment_subject_winphone";
	private static final String MSG_ENROLLMENT_MAIL_SUBJECT_WINDESKTOP 	= "mail_enrollment_subject_windesktop";
    private static final String MSG_ENROLLMENT_MAIL_CONTENT_ANDROID = "mail_enrollment_content_android";
    private static final String MSG_ENROLLMENT_MAIL_CONTENT_IOS = "mail_enrollment_content_ios";
    private static final String MSG_ENROLLMENT_MAIL_CONTENT_IOS_BY_TOKEN = "mail_enrollment_content_ios_by_token";
    private static final String MSG_ENROLLMENT_MAIL_CONTENT_WINPHONE = "mail_enrollment_content_winphone";
    private static final String MSG_ENROLLMENT_MAIL_CONTENT_WINDESKTOP = "mail_enrollment_content_windesktop";
	
    private String[] bodyParams;
	private String[] subjectParams;
	private OsPlatform osPlatform;
	/**
	 * Only consulted for the body; false by default through the four-argument constructor.
	 */
	private boolean iOSEnrollmentByToken;
	private MessageUtils msgUtils;
	
	public EnrollmentMailContent(String[] bodyParams,String[] subjectParams,OsPlatform osPlatform,MessageUtils msgUtils ) {
		this(bodyParams, subjectParams, osPlatform, msgUtils, false);
	}

	public EnrollmentMailContent(String[] bodyParams,String[] subjectParams,OsPlatform osPlatform,MessageUtils msgUtils, boolean iOSEnrollmentByToken) {
		this.bodyParams=bodyParams;
		this.subjectParams=subjectParams;
		this.osPlatform=osPlatform;
		this.msgUtils=msgUtils;
        this.iOSEnrollmentByToken = iOSEnrollmentByToken;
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
		// Branches are tested in order, so android and the two Windows platforms ignore the token
		// flag; for ios it selects between the plain and the by-token body key.
		if(osPlatform==OsPlatform.android){
			return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_ANDROID, bodyParams);
        } else if (osPlatform == OsPlatform.ios && !this.iOSEnrollmentByToken) {
			return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_IOS, bodyParams);
		} else if ( osPlatform == OsPlatform.windowsphone ) {
			return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_WINPHONE, bodyParams);
		} else if( osPlatform == OsPlatform.windowsdesktop){ 
			return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_WINDESKTOP, bodyParams);
		} else if (this.iOSEnrollmentByToken) {
			return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_IOS_BY_TOKEN, bodyParams);
		} else {
			// Covers a null or unlisted platform with the flag off; the string concatenation
			// renders null as the text null.
			return "Error: encountered invalid platform \"" + osPlatform + "\" for enrollment";
		}
	}
	
	@Override
	protected String buildFooter(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("</body></html>");
		
		return sb.toString();
	}

	@Override
	protected String getSubject() {
		// Subject keys follow the platform alone, so iOS mails share one subject whether or not
		// enrollment is by token; subjectParams fill that subject.
		if(osPlatform==OsPlatform.android){
			return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID, subjectParams);
		}else if ( osPlatform == OsPlatform.ios ) {
			return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_IOS, subjectParams);
		} else if( osPlatform == OsPlatform.windowsphone ) {
			return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_WINPHONE,subjectParams);
		} else if( osPlatform == OsPlatform.windowsdesktop){
			return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_WINDESKTOP, subjectParams);
		} else {
			// Same fallback text as the body, here for any platform other than the four listed,
			// including null regardless of the flag.
			return "Error: encountered invalid platform \"" + osPlatform + "\" for enrollment";
		}

	}

}
