/*
 * Picks the localized entry from a map or JSON object keyed by language, using the "global" key as
 * the fallback. If the default locale's country is CN (any case), the "cn" key is read first.
 * Otherwise the method takes the first key whose Locale language equals the default locale's
 * language, in the map's or object's key iteration order. translateToObj is the core JSON lookup.
 * translateToString and translateToJsonObj only convert its result, and getDefObj reads the global
 * entry directly.
 */
package com.ixtafen.ad.core;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateUtil {

    private static final String DEF_LANG = "global";

    /**
     * Example: with default locale ko_KR, {"global":"Games","ko":"게임"} gives "게임", and with ja_JP
     * nothing matches so it gives "Games". Returns null for null or empty input, or when the
     * chosen key and global are both absent or map to null.
     */
    public static String translate(Map<String, String> obj) {
        if (obj == null || obj.isEmpty()) {
            return null;
        }
        final String curLang = Locale.getDefault().getLanguage();
        String curCountry = Locale.getDefault().getCountry();
        String name;
        if (curCountry.toLowerCase().equalsIgnoreCase("cn")) {
            name = obj.get("cn");
            if (name == null) {
                name = obj.get(DEF_LANG);
            }
            return name;
        }
        Set<String> langs = obj.keySet();
        for (String lang : langs) {
            // The Locale constructor lowercases the language, so a key "KO" also matches ko.
            Locale locale = new Locale(lang);
            if (curLang.equals(locale.getLanguage())) {
                String s = obj.get(lang);
                if (s == null) {
                    s = obj.get(DEF_LANG);
                }
                return s;
            }
        }
        name = obj.get(DEF_LANG);
        return name;
    }

    /**
     * 多国语言, 获取当前国家的obj.
     * @param obj 多国对象
     * @return eg：obj = {"global":"Games","cn":"游戏", "zh":"遊戲", "ko":"게임"}, 等于 "游戏"
     */
    public static Object translateToObj(JSONObject obj) {
        if (obj == null || obj.length() == 0) {
            return null;
        }
        final String curLang = Locale.getDefault().getLanguage();
        String curCountry = Locale.getDefault().getCountry();
        Object name;
        if (curCountry.toLowerCase().equalsIgnoreCase("cn")) {
            try {
                if (obj.has("cn")) {
                    name = obj.get("cn");
                } else {
                    name = obj.get(DEF_LANG);
                }
                return name;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Iterator<String> iterator = obj.keys();
        while(iterator.hasNext()) {
            String langKey = iterator.next();
            // global is skipped here, so it is returned only by the final fallback.
            if (langKey.equals(DEF_LANG)) continue;
            Locale locale = new Locale(langKey);
            if (curLang.equals(locale.getLanguage())) {
                try {
                    if (obj.has(langKey)) {
                        name = obj.get(langKey);
                    } else {
                        name = obj.get(DEF_LANG);
                    }
                    return name;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // get throws when global is missing; the exception is printed and null is returned.
            return obj.get(DEF_LANG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getDefObj(JSONObject obj) {
        try {
            // Returns null when global is absent or is not a JSON object.
            return obj.getJSONObject(DEF_LANG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 多国语言, 获取当前国家的String.
     * @param obj 多国对象
     * @return eg：obj = {"global":"Games","cn":"游戏", "zh":"遊戲", "ko":"게임"}, 等于 "游戏"
     */
    public static String translateToString(JSONObject obj) {
        final Object o = translateToObj(obj);
        // String.valueOf turns numbers and nested objects into their text, e.g. 5 becomes "5".
        return o == null ? null : String.valueOf(o);
    }

    /**
     * 多国语言, 获取当前国家的JSONObject.
     * @param obj 多国对象
     * @return eg：obj = {"global":{"name": "Games"}, "cn": {"name": "游戏"}}, 等于 {"name": "游戏"}
     */
    public static JSONObject translateToJsonObj(JSONObject obj) {
        final Object o = translateToObj(obj);
        // Expects the chosen entry to be a JSONObject, so the cast only succeeds for object-valued
        // entries.
        return o == null ? null : (JSONObject) o;
    }
}
