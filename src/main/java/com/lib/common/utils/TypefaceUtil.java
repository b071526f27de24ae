package com.lib.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.lib.common.util.log.KLog;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Replaces a system font family with a font from the app's assets, so that every text of the app
 * that asks for that family shows it.
 */
public class TypefaceUtil {

    /**
     * Registers the font at assets/fontPath as the system family familyName (e.g. "normal").
     */
    @SuppressWarnings("unchecked")
    public static void replaceSystemDefaultFont(Context context, String familyName, String fontPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            // sSystemFontMap is a private static field of Typeface, reached by reflection; when it
            // is absent or not accessible, the exception is only logged and the system fonts stay.
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            Map<String, Typeface> fontMap = (Map<String, Typeface>) field.get(null);
            fontMap.put(familyName, typeface);
        } catch (Exception e) {
            KLog.e("replaceSystemDefaultFont", fontPath, e);
        }
    }
}
