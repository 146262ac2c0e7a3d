/*
 * Builds the subject and HTML body of a password-reset mail by overriding the EmailTemplate hooks.
 * The ssp flag is fixed at construction and picks between two pairs of message keys. The reset
 * link is the only value handed to the body message.
 */
package com.dalvavio.mobilecontrol.server.mail.template;

import com.dalvavio.mobilecontrol.server.tools.MessageUtils;

public class PasswordResetMailContent extends EmailTemplate {

  private static final String MSG_RESET_PASSWORD_MAIL_CONTENT =
      "mail_reset_password_content";
  private static final String MSG_RESET_PASSWORD_MAIL_SUBJECT =
      "mail_reset_password_subject";
  private static final String MSG_RESET_PASSWORD_MAIL_CONTENT_SSP =
      "mail_reset_password_content_ssp";
  private static final String MSG_RESET_PASSWORD_MAIL_SUBJECT_SSP =
      "mail_reset_password_subject_ssp";

  private String resetLink;
  private MessageUtils msgUtils;
  /**
   * When true, both subject and body use the _ssp message keys; otherwise the plain keys are used.
   */
  private boolean ssp;

  public PasswordResetMailContent(String resetLink, MessageUtils msgUtils, boolean ssp) {
    this.resetLink = resetLink;
    this.msgUtils = msgUtils;
    this.ssp = ssp;
  }

  @Override
  protected String buildHeader() {
    return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style>body { font-family: Calibri, sans-serif; font-size: 14px; }.disclaimer { color: #a0a0a0; }</style><html><head></head><body>";
  }

  @Override
  protected String buildContent() {
    // The link is the single message parameter for both body variants, while the subject is looked
    // up without parameters.
    String[] params = new String[] { resetLink };
    if (ssp) {
      return msgUtils.getLocalizedMessage(MSG_RESET_PASSWORD_MAIL_CONTENT_SSP, params);
    }
    return msgUtils.getLocalizedMessage(MSG_RESET_PASSWORD_MAIL_CONTENT, params);
  }

  @Override
  protected String buildFooter() {
    return "</body></html>";
  }

  @Override
  protected String getSubject() {
    if (ssp) {
      return msgUtils.getLocalizedMessage(MSG_RESET_PASSWORD_MAIL_SUBJECT_SSP);
    }
    return msgUtils.getLocalizedMessage(MSG_RESET_PASSWORD_MAIL_SUBJECT);
  }


}
