/*
 * Helpers that make a random hex key and copy a bean's getter values into a JSONObject by
 * reflection.
 */
package com.leo.api.cagome.util;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class Utils {

    public static String getRandomAES() {
        // A random UUID without its hyphens, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-","");
    }

    public static JSONObject convertBean(Object bean) {
        if (bean == null) return null;

        try {
            Class<? extends Object> type = bean.getClass();
            JSONObject json = new JSONObject();

            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                // Each declared field needs a public no-argument get method named after it. A
                // missing one throws, and the catch then returns null for the whole bean. Null
                // values are left out, and all others are stored as strings.
                Object result = type.getMethod("get" + convertFristToUpperCase(field.getName())).invoke(bean);
                if (result != null) {
                    json.put(field.getName(), result.toString());
                }
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final String convertFristToUpperCase(String temp){
        String frist = temp.substring(0, 1);
        String other = temp.substring(1);
        return frist.toUpperCase(Locale.CHINA) + other;
    }
}
