/*
 * Builds the subject and HTML body of a reconfiguration mail, choosing message keys by the
 * platform given at construction. Only windowsphone and ios have keys. Any other platform,
 * including null, yields an error text in both subject and body instead of an exception.
 */
package com.dalvavio.mobilecontrol.server.mail.template;

import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.tools.MessageUtils;

public class ReconfigureSmcAppMailContent extends EmailTemplate {

  private static final String MSG_RECONFIGURE_MAIL_CONTENT_WINPHONE =
      "mail_reconfigureSMCApp_content_winphone";
  private static final String MSG_RECONFIGURE_MAIL_CONTENT_IOS =
      "mail_reconfigureSMCApp_content_ios";
  private static final String MSG_RECONFIGURE_MAIL_SUBJECT_WINPHONE =
      "mail_reconfigureSMCApp_subject_winphone";
  private static final String MSG_RECONFIGURE_MAIL_SUBJECT_IOS =
      "mail_reconfigureSMCApp_subject_ios";


  private OsPlatform osPlatform;
  /**
   * Passed unchanged to the body message for both platforms; the subject takes no parameters.
   */
  private String[] params;
  private MessageUtils msgUtils;

  public ReconfigureSmcAppMailContent(String[] params, OsPlatform osPlatform,
                                      MessageUtils msgUtils) {
    this.params = params;
    this.osPlatform = osPlatform;
    this.msgUtils = msgUtils;
  }

  @Override
  protected String buildHeader() {
    return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style>body { font-family: Calibri, sans-serif; font-size: 14px; }.disclaimer { color: #a0a0a0; }</style><html><head></head><body>";
  }

  @Override
  protected String buildContent() {

    // Identity comparison works for enum constants and lets a null platform fall through to the
    // last branch without an exception.
    if (osPlatform == OsPlatform.windowsphone)
      return msgUtils.getLocalizedMessage(MSG_RECONFIGURE_MAIL_CONTENT_WINPHONE, params);

    else if (osPlatform == OsPlatform.ios)
      return msgUtils.getLocalizedMessage(MSG_RECONFIGURE_MAIL_CONTENT_IOS, params);

    else
      return "Error: encountered invalid platform \"" + osPlatform + "\" for enrollment";
  }

  @Override
  protected String buildFooter() {
    return "</body></html>";
  }

  @Override
  protected String getSubject() {

    // Mirrors buildContent, so an unsupported platform puts the same error text into the subject;
    // a null platform gives Error: encountered invalid platform "null" for enrollment.
    if (osPlatform == OsPlatform.windowsphone)
      return msgUtils.getLocalizedMessage(MSG_RECONFIGURE_MAIL_SUBJECT_WINPHONE);

    else if (osPlatform == OsPlatform.ios)
      return msgUtils.getLocalizedMessage(MSG_RECONFIGURE_MAIL_SUBJECT_IOS);

    else
      return "Error: encountered invalid platform \"" + osPlatform + "\" for enrollment";
  }


}
