/*
 * Parses the server's feedback configuration from org.json objects into a three-level tree of
 * reason, scenes and subtypes. Parsing goes top-down: FeedbackReason.fromJson calls Scene.fromJson
 * for each scene entry, and that method builds each Subtype inline. All three levels use
 * descriptions() for their language-keyed texts. Missing lists and flags fall back to empty and
 * false, while a missing id throws JSONException.
 */
package com.ixtafen.feedback.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One feedback type from the server: a reason with its scenes, each scene with its subtypes.
 * Descriptions are keyed by language tag ("en", "zh-CN", ...).
 */
public final class FeedbackReason {

    /**
     * When built by fromJson, the scenes list is unmodifiable, but the descriptions map is the
     * HashMap filled during parsing and the getter returns it as it is.
     */
    private final String id;
    private final Map<String, String> descriptions;
    private final boolean customInputMode;
    private final List<Scene> scenes;

    FeedbackReason(String id, Map<String, String> descriptions, boolean customInputMode, List<Scene> scenes) {
        this.id = id;
        this.descriptions = descriptions;
        this.customInputMode = customInputMode;
        this.scenes = scenes;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getDescriptions() {
        return descriptions;
    }

    public boolean isCustomInputMode() {
        return customInputMode;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    static FeedbackReason fromJson(JSONObject o) throws JSONException {
        List<Scene> scenes = new ArrayList<>();
        // optJSONArray returns null both for a missing key and for a value that is not an array,
        // so either case gives an empty scene list.
        JSONArray array = o.optJSONArray("scenes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, which aborts parsing of the
                // whole reason.
                scenes.add(Scene.fromJson(array.getJSONObject(i)));
            }
        }
        // getString makes "id" mandatory; optBoolean defaults "custom_input" to false when it is
        // absent.
        return new FeedbackReason(o.getString("id"), descriptions(o), o.optBoolean("custom_input"),
                Collections.unmodifiableList(scenes));
    }

    /**
     * Example: {"descriptions":{"en":"Crash","zh-CN":"Lag"}} gives a map with the keys en and
     * zh-CN, and a missing descriptions object gives an empty map.
     */
    static Map<String, String> descriptions(JSONObject o) throws JSONException {
        Map<String, String> map = new HashMap<>();
        JSONObject d = o.optJSONObject("descriptions");
        if (d != null) {
            // names() returns null for an empty object, hence the second null check.
            JSONArray names = d.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    map.put(key, d.getString(key));
                }
            }
        }
        return map;
    }

    public static final class Scene {
        private final String id;
        private final Map<String, String> descriptions;
        private final boolean customMode;
        private final boolean inAppMode;
        private final List<Subtype> subtypes;

        Scene(String id, Map<String, String> descriptions, boolean customMode, boolean inAppMode, List<Subtype> subtypes) {
            this.id = id;
            this.descriptions = descriptions;
            this.customMode = customMode;
            this.inAppMode = inAppMode;
            this.subtypes = subtypes;
        }

        public String getId() {
            return id;
        }

        public Map<String, String> getDescriptions() {
            return descriptions;
        }

        public boolean isCustomMode() {
            return customMode;
        }

        public boolean isInAppMode() {
            return inAppMode;
        }

        public List<Subtype> getSubtypes() {
            return subtypes;
        }

        static Scene fromJson(JSONObject o) throws JSONException {
            List<Subtype> subtypes = new ArrayList<>();
            JSONArray array = o.optJSONArray("subtypes");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject s = array.getJSONObject(i);
                    // Subtypes have no parser of their own: each one needs an "id", and "custom"
                    // defaults to false.
                    subtypes.add(new Subtype(s.getString("id"), descriptions(s), s.optBoolean("custom")));
                }
            }
            // "custom" and "in_app" both default to false, and the subtype list is wrapped as
            // unmodifiable in the same way as the reason's scenes.
            return new Scene(o.getString("id"), descriptions(o), o.optBoolean("custom"),
                    o.optBoolean("in_app"), Collections.unmodifiableList(subtypes));
        }
    }

    /**
     * Leaf of the tree: it holds no children, only its id, its texts and its custom flag.
     */
    public static final class Subtype {
        private final String id;
        private final Map<String, String> descriptions;
        private final boolean customMode;

        Subtype(String id, Map<String, String> descriptions, boolean customMode) {
            this.id = id;
            this.descriptions = descriptions;
            this.customMode = customMode;
        }

        public String getId() {
            return id;
        }

        public Map<String, String> getDescriptions() {
            return descriptions;
        }

        public boolean isCustomMode() {
            return customMode;
        }
    }
}
