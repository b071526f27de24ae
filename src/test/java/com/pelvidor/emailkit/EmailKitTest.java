/*
 * Sends mail through EmailKit to a GreenMail SMTP server that holds one account and listens on a
 * free local port. The tests cover a report with an attachment, a login check with the right and a
 * wrong password, and a send to a malformed address. Each EmailKit call answers through a callback
 * that writes the shared result field. awaitResult idles the main looper until that field is set.
 * A test that makes two calls clears result between them.
 */
package com.pelvidor.emailkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** E-mail of a report, against a local SMTP server (GreenMail) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailKitTest {

    private static final String ACCOUNT = "ecg@ward.test";
    private static final String PASSWORD = "pw-1234";

    private GreenMail greenMail;
    private EmailKit.Config config;
    private String result;

    @Before
    public void setUp() {
        // Port 0 with dynamicPort lets GreenMail choose a free port, which the config reads back
        // from getSmtp.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        // Registers the login and password the server accepts. The config below uses the same
        // pair, so only a changed password makes the login fail.
        greenMail.setUser(ACCOUNT, ACCOUNT, PASSWORD);
        EmailKit.initialize(RuntimeEnvironment.getApplication());
        config = new EmailKit.Config()
                .setSMTP("127.0.0.1", greenMail.getSmtp().getPort(), false, false)
                .setAccount(ACCOUNT)
                .setPassword(PASSWORD);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /** Runs the main looper until a callback has answered on it. */
    private String awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The wait is bounded at 10 seconds, after which assertNotNull fails the test instead of
        // hanging.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(result);
        // The callbacks run during idle on this thread, which is the main looper's thread under
        // Robolectric.
        assertTrue(Looper.getMainLooper().isCurrentThread());
        return result;
    }

    private final EmailKit.GetSendCallback sendCallback = new EmailKit.GetSendCallback() {
        @Override
        public void onSuccess() {
            result = "sent";
        }

        @Override
        public void onFailure(String errMsg) {
            result = "failed: " + errMsg;
        }
    };

    private final EmailKit.GetAuthCallback authCallback = new EmailKit.GetAuthCallback() {
        @Override
        public void onSuccess() {
            result = "logged in";
        }

        @Override
        public void onFailure(String errMsg) {
            result = "failed: " + errMsg;
        }
    };

    @Test
    public void reportArrivesWithItsAttachment() throws Exception {
        File report = File.createTempFile("report", ".pdf");
        Files.write(report.toPath(), "%PDF-1.4 ecg".getBytes(StandardCharsets.UTF_8));
        Draft draft = new Draft();
        draft.setAttachments(Collections.singletonList(report));
        draft.setTo("doctor@ward.test");
        draft.setNickname("ECG cart 3");
        draft.setSubject("心电图报告");
        // Even with empty text, the message arrives in two parts: the body, then the attached file
        // at index 1.
        draft.setText("");

        EmailKit.useSMTPService(config).send(draft, sendCallback);

        assertEquals("sent", awaitResult());
        // Waits up to 5 s for the server to hold one message.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("心电图报告", message.getSubject());
        assertEquals("doctor@ward.test", message.getRecipients(Message.RecipientType.TO)[0].toString());
        InternetAddress from = (InternetAddress) message.getFrom()[0];
        assertEquals(ACCOUNT, from.getAddress());
        // The draft's nickname becomes the personal name of the From address, whose address is the
        // account.
        assertEquals("ECG cart 3", from.getPersonal());
        MimeMultipart parts = (MimeMultipart) message.getContent();
        assertEquals(2, parts.getCount());
        assertEquals(report.getName(), parts.getBodyPart(1).getFileName());
    }

    @Test
    public void loginIsCheckedAgainstTheServer() throws Exception {
        EmailKit.auth(config, authCallback);
        assertEquals("logged in", awaitResult());

        // Cleared so awaitResult waits for the second callback instead of returning the first
        // answer at once.
        result = null;
        EmailKit.auth(new EmailKit.Config().setSMTP("127.0.0.1", greenMail.getSmtp().getPort(), false, false)
                .setAccount(ACCOUNT).setPassword("wrong"), authCallback);
        assertTrue(awaitResult().startsWith("failed: "));
    }

    @Test
    public void aBadRecipientFailsTheSend() throws Exception {
        Draft draft = new Draft();
        draft.setTo("not an address");
        draft.setSubject("report");
        EmailKit.useSMTPService(config).send(draft, sendCallback);
        assertTrue(awaitResult().startsWith("failed: "));
        // No message reaches the server when the recipient is malformed.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
