/*
 * Builds the subject and HTML body of a welcome mail for an internal user. The body message is
 * filled with the user's customer name, login name and a reset link, in that order.
 */
package com.dalvavio.mobilecontrol.server.mail.template;

import com.dalvavio.mobilecontrol.server.core.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.tools.MessageUtils;

public class WelcomeMailContent extends EmailTemplate {

  private static final String MSG_WELCOME_MAIL_CONTENT =
      "mail_welcome_content";
  private static final String MSG_WELCOME_MAIL_SUBJECT =
      "mail_welcome_subject";

  private InternalUser user;
  private String resetLink;
  private MessageUtils msgUtils;

  public WelcomeMailContent(InternalUser user, String resetLink,
                            MessageUtils msgUtils) {
    this.user = user;
    this.resetLink = resetLink;
    this.msgUtils = msgUtils;
  }

  @Override
  protected String buildHeader() {
    return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style>body { font-family: Calibri, sans-serif; font-size: 14px; }.disclaimer { color: #a0a0a0; }</style><html><head></head><body>";
  }

  @Override
  protected String buildContent() {
    // Parameter order is customer name, then login name, then reset link, and reordering changes
    // which value each message placeholder receives. Both user and user.getCustomer() must be
    // non-null when the body is built.
    String[] params = new String[] {
        user.getCustomer().getName(),
        user.getLoginName(),
        resetLink };

    return msgUtils.getLocalizedMessage(MSG_WELCOME_MAIL_CONTENT,
        params);
  }

  @Override
  protected String buildFooter() {
    return "</body></html>";
  }

  @Override
  protected String getSubject() {
    return msgUtils.getLocalizedMessage(MSG_WELCOME_MAIL_SUBJECT);
  }


}
