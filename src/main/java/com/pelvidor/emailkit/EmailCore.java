/*
 * Performs the blocking SMTP steps for EmailKit. auth opens an authenticated connection and closes
 * it at once. send opens one, builds the MIME message from the draft, sends it to the TO addresses
 * and closes it. Each call makes its own Session, so nothing is shared between calls.
 */
package com.pelvidor.emailkit;

import android.text.TextUtils;

import java.io.File;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** The SMTP work itself, on the calling thread; results go to the callbacks. */
final class EmailCore {

    private EmailCore() {
    }

    static void auth(EmailKit.Config config, EmailKit.GetAuthCallback callback) {
        try {
            Transport transport = connect(config);
            transport.close();
            callback.onSuccess();
        } catch (MessagingException e) {
            // Only MessagingException is caught here, which is what a refused login or an
            // unreachable host raises from connect.
            callback.onFailure(message(e));
        }
    }

    static void send(EmailKit.Config config, Draft draft, EmailKit.GetSendCallback callback) {
        try {
            Transport transport = connect(config);
            // The inner finally closes the connection even when composing or sending throws. An
            // error from close itself also lands in the outer catch.
            try {
                MimeMessage message = compose(config, draft);
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                transport.close();
            }
            callback.onSuccess();
        } catch (Exception e) {
            // Catches Exception, not just MessagingException, because compose can also fail with
            // I/O errors, for example an attachment file that cannot be read.
            callback.onFailure(message(e));
        }
    }

    private static Transport connect(EmailKit.Config config) throws MessagingException {
        Properties properties = new Properties();
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.ssl.enable", String.valueOf(config.isSMTPSSL()));
        properties.put("mail.smtp.starttls.enable", String.valueOf(config.isSMTPStartTLS()));
        // With STARTTLS on, it is also required, so a server that does not offer it fails the
        // connect instead of going on unencrypted.
        properties.put("mail.smtp.starttls.required", String.valueOf(config.isSMTPStartTLS()));
        Session session = Session.getInstance(properties);
        Transport transport = session.getTransport("smtp");
        transport.connect(config.getSMTPHost(), config.getSMTPPort(), config.getAccount(), config.getPassword());
        return transport;
    }

    private static MimeMessage compose(EmailKit.Config config, Draft draft) throws Exception {
        // A throwaway Session with no properties only serves to build the message; sending goes
        // through the transport from connect.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(config.getAccount(), draft.getNickname(), "UTF-8"));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(draft.getTo()));
        message.setSubject(draft.getSubject(), "UTF-8");
        Multipart multipart = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(TextUtils.isEmpty(draft.getText()) ? "" : draft.getText(), "UTF-8");
        multipart.addBodyPart(textPart);
        if (draft.getAttachments() != null) {
            for (File file : draft.getAttachments()) {
                MimeBodyPart filePart = new MimeBodyPart();
                filePart.attachFile(file);
                multipart.addBodyPart(filePart);
            }
        }
        message.setContent(multipart);
        message.saveChanges();
        return message;
    }

    private static String message(Exception e) {
        // Falls back to the exception's simple class name, e.g. NullPointerException, when the
        // message is null or empty.
        return TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
    }
}
