/*
 * Static helpers that read and write values in a named SharedPreferences file opened in private
 * mode. The file is looked up by name on each call, so the class keeps no state between calls. put
 * picks the typed setter from the runtime type of the value and writes synchronously with commit,
 * while remove and clearAll write asynchronously with apply. get picks the typed getter from the
 * type of the default value, so a caller must pass a default of the same type the value was stored
 * with.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class SPUtils {

    /**
     * 存入相应数值
     */
    public static boolean put(Context context, String SPName, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The instanceof chain picks the typed setter; a Double, for example, matches none of them
        // and falls through to the last branch, where it is stored as text such as "1.5".
        if (object instanceof String) {
            if (TextUtils.isEmpty((CharSequence) object)) {
                editor.putString(key, "");
            } else {
                editor.putString(key, (String) object);
            }
        }else if(object instanceof Integer){
            editor.putInt(key, (Integer) object);
        }else if(object instanceof Boolean){
            editor.putBoolean(key, (Boolean) object);
        }else if(object instanceof Float){
            editor.putFloat(key, (Float) object);
        }else if(object instanceof Long){
            editor.putLong(key, (Long) object);
        }else{
            // Any other type is stored as a string, so a later get must pass a String default to
            // read it back; a null object matches no branch and reaches this call, which throws
            // NullPointerException.
            editor.putString(key, object.toString());
        }
        // commit writes synchronously and reports whether the write was persisted, which is why
        // put can return a boolean and remove and clearAll cannot.
        return editor.commit();
    }

    /**
     * 获取相应数值
     */
    public static Object get(Context context, String SPName, String key, Object object){
        SharedPreferences sp = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        // The default selects the getter: 0 reads an int and 0L reads a long. A default of any
        // other type, or null, returns null without reading.
        if (object instanceof String){
            return TextUtils.isEmpty((CharSequence) object) ?
                    sp.getString(key, "") : sp.getString(key, (String) object);
        }else if(object instanceof Integer){
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException, so the default's type must match what put stored.
            return sp.getInt(key,(Integer)object);
        }else if(object instanceof Boolean){
            return sp.getBoolean(key,(Boolean)object);
        }else if(object instanceof Float){
            return sp.getFloat(key,(Float)object);
        }else if(object instanceof Long){
            return sp.getLong(key,(Long)object);
        }
        return null;
    }

    /**
     * 移除相应数值
     */
    public static void remove(Context context, String SPName, String key){
        SharedPreferences sp = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // apply queues the write and returns at once, so the caller gets no success result.
        editor.apply();
    }

    /**
     * 清除所有内容
     */
    public static void clearAll(Context context, String SPName){
        SharedPreferences sp = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 查询某个key是否已经存在
     */
    public static boolean contains(Context context, String SPName, String key){
        SharedPreferences sp = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * Returns every entry in the file keyed by name, including values that put stored as strings.
     */
    public static Map<String,?> getAll(Context context, String SPName){
        SharedPreferences sp = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        return sp.getAll();
    }

}
