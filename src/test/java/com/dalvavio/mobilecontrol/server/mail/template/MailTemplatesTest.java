/*
 * Renders each mail template with an English MessageUtils and compares its subject and full HTML
 * body with fixed text. Every body is wrapped in the same header and closing tags. Most bodies end
 * in a paragraph that shows the link as both target and text. assertMail checks the subject, the
 * body and that no message key was left unresolved. The cases cover the platform variants of the
 * enrollment and reconfigure mails, both password reset variants, and an error mail that passes
 * its text through as given.
 */
package com.dalvavio.mobilecontrol.server.mail.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.tools.MessageUtils;

/**
 * Each mail template renders its subject and its body from the message bundle.
 */
public class MailTemplatesTest {

	/**
	 * The meta and style tags come before the html element, in the exact form expected in every
	 * body, so a change to the templates' header must be copied here.
	 */
	private static final String HEADER = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style>"
			+ "body { font-family: Calibri, sans-serif; font-size: 14px; }.disclaimer { color: #a0a0a0; }</style>"
			+ "<html><head></head><body>";
	private static final String LINK = "https://mdm.example.com/x?t=1";

	/**
	 * The English locale fixes which bundle texts the expected strings are written against.
	 */
	private final MessageUtils messages = new MessageUtils(Locale.ENGLISH);

	private static void assertMail(EmailTemplate mail, String subject, String body) {
		assertEquals(subject, mail.buildEmailSubject());
		assertEquals(HEADER + body + "</body></html>", mail.buildEmailContent());
		// A message that the bundle could not resolve would show up as this marker in the body.
		assertFalse(mail.buildEmailContent(), mail.buildEmailContent().contains(MessageUtils.MISSING_MESSAGE_MARKER));
	}

	private static String linkText(String intro) {
		// For example, the intro "<p>Open this link on the device" becomes that intro, then ": ",
		// then an anchor with LINK as both href and text, then the closing paragraph tag.
		return intro + ": <a href=\"" + LINK + "\">" + LINK + "</a></p>";
	}

	@Test
	public void appleVppMailCarriesTheInvitationUrl() {
		AppleVppMailContent mail = new AppleVppMailContent(messages);
		mail.setInvitationUrl(LINK);
		assertMail(mail, "Invitation to the Apple Volume Purchase Program",
				"<p>Your company invites you to the Apple Volume Purchase Program.</p>"
						+ linkText("<p>Open this link on your iOS device to accept the invitation"));
	}

	@Test
	public void enrollmentMailPerPlatform() {
		String[] body = { LINK };
		// The first body parameter is the link, and the first subject parameter is the device
		// name, which follows the platform name in the subject.
		String[] subject = { "Pixel 7" };
		assertMail(new EnrollmentMailContent(body, subject, OsPlatform.android, messages), "Enrollment of your Android device Pixel 7",
				"<p>Your Android device is ready to be enrolled.</p>"
						+ linkText("<p>Open this link on the device and follow the instructions"));
		assertMail(new EnrollmentMailContent(body, subject, OsPlatform.ios, messages, true), "Enrollment of your iOS device Pixel 7",
				"<p>Your iOS device is ready to be enrolled.</p>"
						+ linkText("<p>Open this link in Safari on the device and enter your enrollment token"));
		assertMail(new EnrollmentMailContent(body, subject, OsPlatform.windowsdesktop, messages, true),
				"Enrollment of your Windows computer Pixel 7", "<p>Your Windows computer is ready to be enrolled.</p>"
						+ linkText("<p>Open this link on the computer and follow the instructions"));
	}

	@Test
	public void errorMailShowsTheGivenText() {
		// The constructor argument becomes the subject, and the message appears in the body
		// exactly as given, markup included.
		ErrorMailContent mail = new ErrorMailContent("Sync failed");
		mail.setMessage("<b>device 7</b> could not be synchronized");
		assertMail(mail, "Sync failed", "<b>device 7</b> could not be synchronized");
	}

	@Test
	public void passwordResetMailHasAnSspVariant() {
		assertMail(new PasswordResetMailContent(LINK, messages, false), "Reset your password",
				"<p>A password reset was requested for your account.</p>" + linkText("<p>Open this link to set a new password"));
		// true selects the Self Service Portal wording in both the subject and the first
		// paragraph, while the link line stays the same.
		assertMail(new PasswordResetMailContent(LINK, messages, true), "Reset your Self Service Portal password",
				"<p>A password reset was requested for your Self Service Portal account.</p>"
						+ linkText("<p>Open this link to set a new password"));
	}

	@Test
	public void reconfigureSmcAppMailForIosAndWindowsPhoneOnly() {
		String[] params = { LINK };
		assertMail(new ReconfigureSmcAppMailContent(params, OsPlatform.ios, messages), "Reconfigure the app on your iOS device",
				"<p>The app on your iOS device must be configured again.</p>" + linkText("<p>Open this link on the device"));
		assertMail(new ReconfigureSmcAppMailContent(params, OsPlatform.windowsphone, messages),
				"Reconfigure the app on your Windows Phone device",
				"<p>The app on your Windows Phone device must be configured again.</p>" + linkText("<p>Open this link on the device"));
		// For a platform other than iOS and Windows Phone, the template uses this error text as
		// both subject and body, still wrapped in the header.
		String error = "Error: encountered invalid platform \"android\" for enrollment";
		assertMail(new ReconfigureSmcAppMailContent(params, OsPlatform.android, messages), error, error);
	}
}
