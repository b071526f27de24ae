// Stand-in for the decryption of the authorisation codes (Glasgow, SCP, HL7 licences): the maker's
// key is not part of this tree, and a key written here would let anyone make codes. So no code
// decodes: decrypt gives "", which matches no device, and every licence stays refused.
package com.lib.common.util.encode;

public class EncodeAES {

    public static String decrypt(String content) {
        return "";
    }
}
