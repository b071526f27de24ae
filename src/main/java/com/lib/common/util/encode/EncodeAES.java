package com.lib.common.util.encode;

import com.lib.common.util.log.KLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the authorisation codes: Base64 text in, plain text out. The key
 * here is a stand-in (the maker's key is not part of this tree), so codes issued for real devices
 * do not decode. Anything that does not decode gives "", which matches no code.
 */
public class EncodeAES {

    private static final byte[] KEY = "ecg-cart-standin".getBytes(StandardCharsets.UTF_8);

    public static String decrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] plain = cipher.doFinal(EncodeBase64.decode(content.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            KLog.e("decrypt", e);
            return "";
        }
    }
}
