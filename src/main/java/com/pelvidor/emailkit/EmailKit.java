package com.pelvidor.emailkit;

import android.content.Context;

/**
 * Sends e-mail through an SMTP server: initialize once, build a {@link Config} for the account,
 * check it with {@link #auth}, send with {@link #useSMTPService}. Callbacks run on the main
 * thread.
 */
public final class EmailKit {

    /**
     * Holds only static methods and is never instantiated.
     */
    private EmailKit() {
    }

    /**
     * Binds result delivery to the main looper of the context. Without this call the handler is
     * made from Looper.getMainLooper() on first use, so callbacks still reach the main thread.
     */
    public static void initialize(Context context) {
        ObjectManager.initialize(context);
    }

    /** Logs in to the SMTP server of the config and out again. */
    public static void auth(Config config, GetAuthCallback callback) {
        // The login runs on a pool thread so network work stays off the calling thread. The
        // wrapper callback posts each result to the handler, so the caller's callback always runs
        // where the handler's looper runs.
        ObjectManager.getMultiThreadService()
                .execute(
                        () ->
                                EmailCore.auth(
                                        config,
                                        new GetAuthCallback() {
                                            @Override
                                            public void onSuccess() {
                                                ObjectManager.getHandler().post(callback::onSuccess);
                                            }

                                            @Override
                                            public void onFailure(String errMsg) {
                                                ObjectManager.getHandler().post(() -> callback.onFailure(errMsg));
                                            }
                                        }));
    }

    public static SMTPService useSMTPService(Config config) {
        // Each call makes a new SMTPService holding this config. Changing the config afterwards
        // may change what that service uses.
        return new SMTPService(config);
    }

    /** The account and its SMTP server. */
    public static class Config {

        /**
         * Unset fields stay null, 0 or false. Every setter returns this so calls can be chained.
         */
        private String smtpHost;
        private int smtpPort;
        private boolean smtpSSL;
        private boolean smtpStartTLS;
        private String account;
        private String password;

        /**
         * @param ssl      TLS from the start of the connection (port 465)
         * @param startTLS plain connection upgraded to TLS by STARTTLS (port 587)
         */
        public Config setSMTP(String host, int port, boolean ssl, boolean startTLS) {
            this.smtpHost = host;
            this.smtpPort = port;
            this.smtpSSL = ssl;
            this.smtpStartTLS = startTLS;
            return this;
        }

        public Config setAccount(String account) {
            this.account = account;
            return this;
        }

        public Config setPassword(String password) {
            this.password = password;
            return this;
        }

        String getSMTPHost() {
            return smtpHost;
        }

        int getSMTPPort() {
            return smtpPort;
        }

        boolean isSMTPSSL() {
            return smtpSSL;
        }

        boolean isSMTPStartTLS() {
            return smtpStartTLS;
        }

        String getAccount() {
            return account;
        }

        String getPassword() {
            return password;
        }
    }

    public interface GetAuthCallback {
        void onSuccess();

        void onFailure(String errMsg);
    }

    public interface GetSendCallback {
        void onSuccess();

        void onFailure(String errMsg);
    }
}
