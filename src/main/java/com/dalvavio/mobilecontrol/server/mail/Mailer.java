package com.dalvavio.mobilecontrol.server.mail;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.jboss.logging.Logger;

/**
 * Simple class allowing to send E-Mails
 */
public class Mailer {
	
	/**
	 * Factory for creating instances of the Mailer class.
	 */
	public static class MailerFactory {
		/**
		 * Provider of mail configuration properties.
		 */
		protected MailPropertiesProvider mailProps;
		
		/**
		 * Creates a new instance of the MailerFactory class.
		 * @param mailPropertiesProvider the provider of mail configuration properties.
		 */
		public MailerFactory(MailPropertiesProvider mailPropertiesProvider) {
			this.mailProps = mailPropertiesProvider;
		}

		/**
		 * Creates a new Mailer instance.
		 * @return the <code>Mailer</code> instance.
		 * @throws MailerException in case the mailer could not be instantiated.
		 */
		public Mailer create() throws MailerException {
			// Reads every setting from the provider on each call, so each new Mailer picks up the
			// provider's current values.
			return new Mailer(
				this.mailProps.getSmtpHost(),
				this.mailProps.getSmtpPort(),
				this.mailProps.getSmtpUser(),
				this.mailProps.getSmtpPassword(),
				this.mailProps.getSmtpEmailOriginator(),
				this.mailProps.getSmtpPersonalName()
			);
		}
	}
	
	/**
	 * Interface providing mail configuration properties to the Mailer class.
	 */
	public interface MailPropertiesProvider {
		String getSmtpUser();
		String getSmtpHost();
		Integer getSmtpPort();
		String getSmtpEmailOriginator();
		String getSmtpPersonalName();
		String getSmtpPassword();
	}
	
	/**
	 * logger
	 */
	private Logger logger = Logger.getLogger(Mailer.class);
	
	/**
	 * default charset to use for encoding the message
	 */
	private static final String CHARSET = "UTF-8";
	
	/**
	 * Only 587 and 465 get special handling in the constructor. 587 turns on STARTTLS and 465
	 * wraps the connection in SSL from the start.
	 */
	public static final int SMTP_PORT_TLS = 587;
	public static final int SMTP_PORT_SSL = 465;
	public static final int SMTP_PORT_PLAIN = 25;
	
	/**
	 * the mail session for e-mail handling
	 */
	private Session mailSession;
	
	/**
	 * the sender address
	 */
	private String originator;

	/**
	 * the personal name to send as sender name
	 */
	private String personalName;
	
	
	
	/**
	 * creates a new mailer instance.
	 */
	public Mailer() {
		
	}

	/**
	 * creates a new mailer instance.
	 * 
	 * @param smtpHost
	 *            SMTP host to use
	 * @param smtpPort
	 *            port for connecting to SMTP host
	 * @param smtpUsername
	 *            user name for connecting to SMTP server
	 * @param smtpPassword
	 *            password for connecting to SMTP server
	 * @param originator
	 *            E-Mail address of sender
	 * @param personalName
	 *            personal name of sender
	 * @throws MailerException
	 *             in case the initialization of the mailer fails.
	 */
	public Mailer(String smtpHost, Integer smtpPort, final String smtpUsername, final String smtpPassword, String originator, String personalName) throws MailerException {
		// Each Mailer gets its own Session built from these properties, so settings are fixed for
		// the instance's lifetime.
		boolean useAuthenication;
		
		this.originator = originator;
		this.personalName = personalName;

		// prepare the mail session
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", smtpHost);
		// Read and connect timeouts are in milliseconds, so 30000 means 30 seconds for each.
		props.put("mail.smtp.timeout", 30000);
		props.put("mail.smtp.connectiontimeout", 30000);
		
		// determine settings for given port number
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		if (SMTP_PORT_TLS==smtpPort) {
			props.put("mail.smtp.starttls.enable","true"); 
		} else if (SMTP_PORT_SSL==smtpPort) {
	        props.put("mail.smtp.socketFactory.class",
	                    "javax.net.ssl.SSLSocketFactory");
		}
		
		// determine whether authentication has to be used
		useAuthenication=(smtpUsername!=null && smtpUsername.length()>0);
		
		if (useAuthenication) {
			props.put("mail.smtp.auth", "true");

			// The session calls this when it connects, passing the user name and password captured
			// from the constructor arguments.
			Authenticator auth = new Authenticator() {
				@Override
				public PasswordAuthentication getPasswordAuthentication() {
					try {
						return new PasswordAuthentication(smtpUsername, smtpPassword);
					} catch (Exception e) {
						logger.error(e);
						return null;
					}
				}
			};

			this.mailSession = Session.getInstance(props, auth);

		} else {
			props.put("mail.smtp.auth", "false");
			this.mailSession = Session.getInstance(props);
		}
	}

	/**
	 * sends a text mail with subject <code>subject</code> and the content <code>message</code> to the recipients <code>recipients</code>.
	 * 
	 * @param subject
	 * @param message
	 * @param recipients
	 * @param personalName
	 * 			  the personal name of the sender, overrides the personal name in the constructor
	 * @throws MailerException
	 *             in case the mail cannot be send.
	 */
	public void sendTextMail(String subject, String message, String[] recipients, String personalName) throws MailerException {
		logger.debug("sendTextMail()");
		MimeMessage mimeMessage = new MimeMessage(this.mailSession);

		InternetAddress originatorAddress;
		
		try {
			// Sender name precedence: the argument first, then the name given to the constructor,
			// then the bare address with no name.
			if (personalName != null && !personalName.isEmpty()) {
				originatorAddress = new InternetAddress(this.originator, personalName);
			} else if (this.personalName != null && !this.personalName.isEmpty()) {
				originatorAddress = new InternetAddress(this.originator, this.personalName);
			} else {
				originatorAddress = new InternetAddress(this.originator);
			}
			
			// Rejects a syntactically invalid sender before the message is built further.
			originatorAddress.validate();
			mimeMessage.setFrom(originatorAddress);
			
			// Starts the TO list empty so that only the addresses in recipients end up on it. A
			// null recipients array throws NullPointerException in the loop.
			Address[] empty = {};
			mimeMessage.setRecipients(Message.RecipientType.TO, empty);
			
			for (String recipient : recipients) {
				mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			}
			
			mimeMessage.setSubject(subject, CHARSET);
			mimeMessage.setText(message, CHARSET);
			Transport.send(mimeMessage);
		} catch (AddressException e) {
			logger.error("originator address is invalid", e);
			throw new MailerException("originator address is invalid", e);
		} catch (MessagingException e) {
			logger.error("could not send text mail", e);
			throw new MailerException("could not send mail", e);
		} catch (UnsupportedEncodingException e) {
			logger.error("personal name encoding is not supported", e);
			throw new MailerException("personal name encoding is not supported", e);
		}
	}

	/**
	 * sends a text mail with subject <code>subject</code> and the content <code>message</code> to the recipients <code>recipients</code>, The
	 * personal name in the constructor is used.
	 * 
	 * @param subject
	 * @param message
	 * @param recipients
	 * @throws MailerException
	 *             in case the mail cannot be send.
	 */
	public void sendTextMail(String subject, String message, String[] recipients) throws MailerException {
		// Passes the constructor's name, which the called method would also fall back to.
		this.sendTextMail(subject, message, recipients, this.personalName);
	}

	/**
	 * sends a html mail with subject <code>subject</code> and the content <code>htmlMessage</code> to the recipients <code>recipients</code>.
	 * 
	 * @param subject
	 * @param htmlMessage
	 * @param recipients
	 * @param additionalMimeBodyParts
	 * 			  Additional mime-multiparts (i.e. images)
	 * @param personalName
	 * 			  the personal name of the sender, overrides the personal name in the constructor
	 * @throws MailerException
	 *             in case the mail cannot be send.
	 */
	public void sendHtmlMail(String subject, String htmlMessage, String[] recipients, MimeBodyPart[] additionalMimeBodyParts, String personalName) throws MailerException {
		logger.debug("sendHtmlMail()");

		MimeMultipart multipart = new MimeMultipart();

		MimeMessage mimeMessage = new MimeMessage(this.mailSession);

		try {
			// The HTML body is always the first part, and any additional parts follow it in array
			// order.
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setContent(htmlMessage, "text/html; charset=" + CHARSET);
			multipart.addBodyPart(messageBodyPart);

			// if defined, add the attachments
			if (additionalMimeBodyParts != null) {
				for (MimeBodyPart partAttachment : additionalMimeBodyParts) {
					multipart.addBodyPart(partAttachment);
				}
			}
			
			InternetAddress originatorAddress;
			
			if (personalName != null && !personalName.isEmpty()) {
				originatorAddress = new InternetAddress(this.originator, personalName);
			} else if (this.personalName != null && !this.personalName.isEmpty()) {
				originatorAddress = new InternetAddress(this.originator, this.personalName);
			} else {
				originatorAddress = new InternetAddress(this.originator);
			}

			mimeMessage.setFrom(originatorAddress);
			Address[] empty = {};
			mimeMessage.setRecipients(Message.RecipientType.TO, empty);
			for (String recipient : recipients) {
				mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			}
			mimeMessage.setSubject(subject, CHARSET);
			mimeMessage.setHeader("Content-Type", "text/html; charset=" + CHARSET);
			mimeMessage.setContent(multipart);
			Transport.send(mimeMessage);
		} catch (MessagingException e) {
			logger.error("could not send html mail", e);
			throw new MailerException("could not send mail", e);
		} catch (UnsupportedEncodingException e) {
			logger.error("personal name encoding is not supported", e);
			throw new MailerException("personal name encoding is not supported", e);
		}
	}
	
	/**
	 * sends a html mail with subject <code>subject</code> and the content <code>htmlMessage</code> to the recipients <code>recipients</code>, The personal name in the constructor is used.
	 * 
	 * @param subject
	 * @param htmlMessage
	 * @param recipients
	 * @param additionalMimeBodyParts
	 * 			  Additional mime-multiparts (i.e. images)
	 * @throws MailerException
	 *             in case the mail cannot be send.
	 */
	public void sendHtmlMail(String subject, String htmlMessage, String[] recipients, MimeBodyPart[] additionalMimeBodyParts) throws MailerException {
		this.sendHtmlMail(subject, htmlMessage, recipients, additionalMimeBodyParts, this.personalName);
	}

	/**
	 * sends a html mail with subject <code>subject</code> and the content <code>htmlMessage</code> to the recipients <code>recipients</code>, The personal name in the constructor is used.
	 * 
	 * @param subject
	 * @param htmlMessage
	 * @param recipients
	 * @throws MailerException
	 * 			in case the mail cannot be send.
	 */
	public void sendHtmlMail(String subject, String htmlMessage, String[] recipients) throws MailerException {
		// No additional parts, and the sender name from the constructor.
		this.sendHtmlMail(subject, htmlMessage, recipients, null, this.personalName);
	}
	
	/**
	 * sends a html mail with subject <code>subject</code> and the content <code>htmlMessage</code> to the recipients <code>recipients</code>.
	 * 
	 * @param subject
	 * @param htmlMessage
	 * @param recipients
	 * @param personalName
	 * 			  the personal name of the sender, overrides the personal name in the constructor
	 * @throws MailerException
	 * 			in case the mail cannot be send.
	 */
	public void sendHtmlMail(String subject, String htmlMessage, String[] recipients, String personalName) throws MailerException {
		this.sendHtmlMail(subject, htmlMessage, recipients, null, personalName);
	}
	
	
}
