package com.lib.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of Serializable beans (ConfigBean, PatientInfoBean...).
 */
public class SerializableUtils {

    /**
     * A deep copy made by serializing and reading back, or null when the object (or something it
     * holds) is not serializable.
     */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The object stream is closed before its bytes are taken, which flushes its buffer;
            // taking them inside this block could give a truncated copy.
            try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                oos.writeObject(obj);
            }
            try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
                return (T) ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a field holding an object that is not serializable, gives null,
            // so the result must be checked.
            return null;
        }
    }
}
