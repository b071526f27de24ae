/*
 * Converts beans to XML and back with XStream. Every call builds a fresh XStream that reads the
 * given class's annotations, allows only that class and the types under its package, and ignores
 * elements it does not know.
 */
package com.lib.common.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;


/**
 * Beans to XML and back with XStream; the bean class's XStream annotations name the elements.
 */
public class XmlHelper {

    private static XStream newXStream(Class<?> clazz) {
        XStream xStream = new XStream(new DomDriver("UTF-8"));
        // The default security setup runs first, so reading XML accepts only the types allowed on
        // the lines that follow.
        XStream.setupDefaultSecurity(xStream);
        xStream.allowTypes(new Class[]{clazz});
        if (clazz.getPackage() != null) {
            xStream.allowTypesByWildcard(new String[]{clazz.getPackage().getName() + ".**"});
        }
        xStream.ignoreUnknownElements();
        xStream.processAnnotations(clazz);
        return xStream;
    }

    public static String toXml(Object obj, Class<?> clazz) {
        return newXStream(clazz).toXML(obj);
    }

    /** The bean read from xml, or null when it does not parse. */
    public static Object toObject(String xml, Class<?> clazz) {
        try {
            return newXStream(clazz).fromXML(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
