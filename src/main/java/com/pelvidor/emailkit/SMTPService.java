/*
 * Sends a Draft without blocking the caller: send hands EmailCore.send to the executor from
 * ObjectManager.getMultiThreadService and returns at once. The caller's callback is wrapped so
 * that its onSuccess or onFailure is re-posted through ObjectManager.getHandler instead of being
 * run inside EmailCore.
 */
package com.pelvidor.emailkit;

/** The SMTP service which used to send e-mails. */
public final class SMTPService {

    /**
     * Set only by the constructor and passed unchanged to each EmailCore.send call.
     */
    private EmailKit.Config config;

    SMTPService(EmailKit.Config config) {
        this.config = config;
    }

    /**
     * Sends e-mails.
     *
     * @param draft The {@link Draft} object.
     * @param callback The callback of sending mails.
     */
    public void send(Draft draft, EmailKit.GetSendCallback callback) {
        ObjectManager.getMultiThreadService()
                .execute(
                        () ->
                                EmailCore.send(
                                        config,
                                        draft,
                                        new EmailKit.GetSendCallback() {
                                            // The wrapper forwards the outcome without acting on
                                            // it; the caller's callback runs only when the handler
                                            // runs the posted task, after EmailCore has called
                                            // this wrapper.
                                            @Override
                                            public void onSuccess() {
                                                ObjectManager.getHandler()
                                                        .post((callback::onSuccess));
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                ObjectManager.getHandler()
                                                        .post(() -> callback.onFailure(msg));
                                            }
                                        }));
    }
}
