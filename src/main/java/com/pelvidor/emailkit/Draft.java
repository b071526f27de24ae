/*
 * Collects the parts of one message through chained setters that each return this. The getters are
 * package-private, so only emailkit code such as EmailCore reads the draft back when composing.
 */
package com.pelvidor.emailkit;

import java.io.File;
import java.util.List;

/** An e-mail to send: recipient, sender's display name, subject, text and attached files. */
public class Draft {

    private String to;
    private String nickname;
    private String subject;
    private String text;
    private List<File> attachments;

    /** One address, or several separated by commas. */
    public Draft setTo(String to) {
        this.to = to;
        return this;
    }

    public Draft setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public Draft setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public Draft setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * The list is kept, not copied. Null means no attachments, and each file is read only when the
     * message is composed.
     */
    public Draft setAttachments(List<File> attachments) {
        this.attachments = attachments;
        return this;
    }

    String getTo() {
        return to;
    }

    String getNickname() {
        return nickname;
    }

    String getSubject() {
        return subject;
    }

    String getText() {
        return text;
    }

    List<File> getAttachments() {
        return attachments;
    }
}
