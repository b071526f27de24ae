/*
 * Runs mail searches by subject, sender or recipient off the calling thread: each public method
 * submits the matching EmailCore search to the executor from ObjectManager.getMultiThreadService
 * and returns at once. Results come back through a wrapper callback that re-posts onSuccess with
 * the message list, or onFailure with the message text, through ObjectManager.getHandler. The
 * three methods share only the config field and do not depend on each other; nothing here orders
 * searches, so callbacks from several searches may arrive in any order.
 */
package com.pelvidor.emailkit;

import java.util.List;

/** The search service which is used to search mails. */
public final class Search {

    /**
     * Set only by the constructor and passed unchanged to every EmailCore search call.
     */
    private EmailKit.Config config;

    Search(EmailKit.Config config) {
        this.config = config;
    }

    /**
     * Search mail by the subject.
     *
     * @param subject The subject of the e-mail.
     * @param callback The callback of searching e-mails.
     */
    public void searchSubject(String subject, EmailKit.GetSearchCallback callback) {
        // The lambda captures subject and callback; EmailCore.searchSubject runs on an executor
        // thread, so this method returns before any result exists and reports nothing itself.
        ObjectManager.getMultiThreadService()
                .execute(
                        () ->
                                EmailCore.searchSubject(
                                        config,
                                        subject,
                                        new EmailKit.GetSearchCallback() {
                                            // The list from EmailCore is handed on as received;
                                            // the post defers the caller's onSuccess until the
                                            // handler runs the task.
                                            @Override
                                            public void onSuccess(List<Message> messages) {
                                                ObjectManager.getHandler()
                                                        .post(() -> callback.onSuccess(messages));
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                // Failures take the same route, with the message
                                                // string passed through unchanged.
                                                ObjectManager.getHandler()
                                                        .post(() -> callback.onFailure(msg));
                                            }
                                        }));
    }

    /**
     * Search E-mails by the sender.
     *
     * @param sender The sender of the e-mail.
     * @param callback The callback of searching e-mails.
     */
    public void searchSender(String sender, EmailKit.GetSearchCallback callback) {
        // Same dispatch as searchSubject; only the EmailCore search called differs, here matching
        // on the sender string.
        ObjectManager.getMultiThreadService()
                .execute(
                        () ->
                                EmailCore.searchSender(
                                        config,
                                        sender,
                                        new EmailKit.GetSearchCallback() {
                                            // Results are relayed to the caller through the
                                            // handler exactly as in searchSubject.
                                            @Override
                                            public void onSuccess(List<Message> messages) {
                                                ObjectManager.getHandler()
                                                        .post(() -> callback.onSuccess(messages));
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                ObjectManager.getHandler()
                                                        .post(() -> callback.onFailure(msg));
                                            }
                                        }));
    }

    /**
     * Search E-mails by the recipient.
     *
     * @param recipient The recipient of the e-mail.
     * @param callback The callback of searching e-mails.
     */
    public void searchRecipient(String recipient, EmailKit.GetSearchCallback callback) {
        // Same dispatch again, calling EmailCore.searchRecipient with the recipient string.
        ObjectManager.getMultiThreadService()
                .execute(
                        () ->
                                EmailCore.searchRecipient(
                                        config,
                                        recipient,
                                        new EmailKit.GetSearchCallback() {
                                            @Override
                                            public void onSuccess(List<Message> messages) {
                                                ObjectManager.getHandler()
                                                        .post(() -> callback.onSuccess(messages));
                                            }

                                            // As in the other searches, the failure text reaches
                                            // the caller only through a task posted to the
                                            // handler.
                                            @Override
                                            public void onFailure(String msg) {
                                                ObjectManager.getHandler()
                                                        .post(() -> callback.onFailure(msg));
                                            }
                                        }));
    }
}
