/*
 * Answers ad-behaviour questions from three public string maps that callers assign directly. Each
 * map is looked up by name, with a "default" entry as the fallback. clickCtrl yields a value from
 * 0 to 5 per placement, actionByName draws one of three actions by weight, and hasHideClose makes
 * a weighted yes/no draw. A null map, or a missing or empty value, gives a fixed fallback.
 * Non-numeric values throw NumberFormatException to the caller.
 */
package com.ew.sdk.ads.common;

import android.text.TextUtils;

import java.util.Map;
import java.util.Random;

public class AdClick {
    /**
     * Eager singleton whose maps stay null until someone assigns them, so every lookup returns its
     * fallback until then.
     */
    private static AdClick instance = new AdClick();

    public Map<String, String> clickCtrlMap;
    public Map<String, String> actionMap;
    public Map<String, String> hideCloseMap;

    public static AdClick getInstance() {
        return instance;
    }

    public int clickCtrl(String placementId, String adType){
        if("interstitial".equals(adType)){
            return interstitialClickCtrl(placementId);
        }else if("native".equals(adType)){
            return nativeClickCtrl(placementId);
        }else{
            // Types other than "interstitial" and "native" get 4 without the map being read.
            return 4;
        }
    }

    private int interstitialClickCtrl(String placementId){
        if(clickCtrlMap == null){
            return 4;
        }

        // A key present with a null value yields null here rather than the "default" entry, and so
        // ends at the fallback.
        String data = clickCtrlMap.containsKey(placementId) ? clickCtrlMap.get(placementId) : clickCtrlMap.get("default");
        int result = 4;
        if(!TextUtils.isEmpty(data)){
            int point = Integer.parseInt(data);
            // Out-of-range values fall back, so "7" or "-1" both give 4.
            if(point >= 0 && point <= 5){
                result = point;
            }
        }
        return result;
    }

    private int nativeClickCtrl(String placementId){
        if(clickCtrlMap == null){
            // Same lookup as the interstitial case, but 0 is the fallback for a null map, an empty
            // value or an out-of-range value.
            return 0;
        }

        String data = clickCtrlMap.containsKey(placementId) ? clickCtrlMap.get(placementId) : clickCtrlMap.get("default");
        int result = 0;
        if(!TextUtils.isEmpty(data)){
            int point = Integer.parseInt(data);
            if(point >= 0 && point <= 5){
                result = point;
            }
        }
        return result;
    }

    public int actionByName(String name){
        if(actionMap == null)
            return 1;

        String data = actionMap.containsKey(name) ? actionMap.get(name) : actionMap.get("default");
        if(TextUtils.isEmpty(data)){
            return 1;
        }
        // The pipe is escaped because split takes a regex. Exactly three fields are needed, and
        // any other count returns 1.
        String[] split = data.split("\\|");
        if(split.length == 3){
            int sub = 0;
            for (String prov : split) {
                sub += Integer.parseInt(prov);
            }
            if(sub <= 0)
                return 1;
            // Example with "2|0|3": sub is 5 and nextPos is 0..4. Values 0-1 return 1, the
            // zero-weight slot is skipped, and 2-4 return 3. Weights of zero or less can never be
            // picked.
            int nextPos = new Random().nextInt(sub);
            int limit = 0;
            int i = 0;
            for (String prov : split) {
                int point = Integer.parseInt(prov);
                if(point > 0){
                    limit += point;
                    if(nextPos < limit){
                        return i + 1;
                    }
                }
                ++i;
            }
        }
        return 1;
    }

    public boolean hasHideClose(String name){
        if(hideCloseMap == null){
            return false;
        }
        String data = hideCloseMap.containsKey(name) ? hideCloseMap.get(name) : hideCloseMap.get("default");
        if(TextUtils.isEmpty(data)){
            return false;
        }
        String[] split = data.split("\\|");
        if(split.length == 2){
            // Example with "1|3": sub is 4 and nextPos is 0..3, so the result is true only for 0,
            // one chance in four.
            int size = Integer.parseInt(split[0]);
            int sub = size + Integer.parseInt(split[1]);
            if(sub <= 0)
                return false;
            int nextPos = new Random().nextInt(sub);
            return size > nextPos;
        }
        return false;
    }
}
