/*
 * Sends mail through Mailer to a GreenMail SMTP server and then reads what the server received.
 * The server starts on a free loopback port before each test and stops after it. Each test builds
 * its mailer from a properties provider that points at that port, with no user or password and a
 * fixed originator and personal name. The cases cover plain text to several recipients, HTML with
 * an extra inline part and a sender name of its own, and failed delivery.
 */
package com.dalvavio.mobilecontrol.server.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mailer against GreenMail's SMTP server on a free port of this machine.
 */
public class MailerTest {

	private GreenMail smtp;

	@Before
	public void startSmtp() {
		// dynamicPort lets the server pick a free port, which the tests read back through
		// getSmtp().getPort().
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
	}

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	/**
	 * The port is a parameter because it is known only after the server has started.
	 */
	private Mailer createMailer(final int port) throws MailerException {
		return new Mailer.MailerFactory(new Mailer.MailPropertiesProvider() {
			public String getSmtpUser() { return null; }
			public String getSmtpHost() { return "127.0.0.1"; }
			public Integer getSmtpPort() { return port; }
			public String getSmtpEmailOriginator() { return "mdm@example.com"; }
			public String getSmtpPersonalName() { return "MDM Server"; }
			public String getSmtpPassword() { return null; }
		}).create();
	}

	@Test
	public void sendsATextMailToEachRecipient() throws Exception {
		createMailer(smtp.getSmtp().getPort()).sendTextMail("Grüße", "Your device is enrolled.",
				new String[] { "anna@example.com", "ben@example.com" });

		MimeMessage[] received = smtp.getReceivedMessages();
		// There are two received messages, and the second still lists both addresses in TO, so one
		// mail went to both recipients and was stored once per recipient.
		assertEquals(2, received.length);
		// The umlauts check that a non-ASCII subject survives the header encoding.
		assertEquals("Grüße", received[0].getSubject());
		assertEquals("Your device is enrolled.", received[0].getContent());
		// Without a sender name of its own, the mail carries the provider's personal name.
		assertEquals(new InternetAddress("mdm@example.com", "MDM Server"), received[0].getFrom()[0]);
		assertArrayEquals(new InternetAddress[] { new InternetAddress("anna@example.com"), new InternetAddress("ben@example.com") },
				received[1].getRecipients(Message.RecipientType.TO));
	}

	@Test
	public void sendsAnHtmlMailWithExtraPartsAndASenderName() throws Exception {
		MimeBodyPart logo = new MimeBodyPart();
		logo.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] { 1, 2, 3 }, "image/png")));
		logo.setContentID("<logo>");

		createMailer(smtp.getSmtp().getPort()).sendHtmlMail("Report", "<html><body><img src=\"cid:logo\"></body></html>",
				new String[] { "admin@example.com" }, new MimeBodyPart[] { logo }, "Compliance");

		MimeMessage received = smtp.getReceivedMessages()[0];
		// The sender name passed to sendHtmlMail replaces the provider's personal name, while the
		// address stays the same.
		assertEquals(new InternetAddress("mdm@example.com", "Compliance"), received.getFrom()[0]);
		Multipart parts = (Multipart) received.getContent();
		// The HTML body comes first and the extra part second, in the order they were given.
		assertEquals(2, parts.getCount());
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<html><body><img src=\"cid:logo\"></body></html>", parts.getBodyPart(0).getContent());
		assertEquals("<logo>", ((MimeBodyPart) parts.getBodyPart(1)).getContentID());
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		parts.getBodyPart(1).getDataHandler().writeTo(image);
		assertArrayEquals(new byte[] { 1, 2, 3 }, image.toByteArray());
	}

	@Test(expected = MailerException.class)
	public void aMailThatCannotBeDeliveredThrowsMailerException() throws Exception {
		Mailer mailer = createMailer(smtp.getSmtp().getPort());
		// Stopping the server after the mailer is created makes the failure come from sending
		// rather than from creating the mailer.
		smtp.stop();
		mailer.sendHtmlMail("Report", "<p>lost</p>", new String[] { "admin@example.com" });
	}
}
