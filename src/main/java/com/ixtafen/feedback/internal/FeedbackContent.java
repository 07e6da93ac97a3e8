/*
 * Holds one feedback submission and turns it into a multipart form request. The constructor
 * captures fixed fields: app id, version, device model, package and locale. The chained setters
 * then fill in the chosen type id, description, contact and extra params, and callers add picked
 * images through images(). createBody merges the locale, package, identifier, OS version, type and
 * params into a JSON "details" part. It adds the user's text, contact and images only in custom
 * input or full mode. typeId(...) must be called before createBody, because createBody requires a
 * non-null type id.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackContent {

    /**
     * The list is created once and handed out directly by images(), so callers add and remove
     * attachments on this same instance.
     */
    private final List<ImageFile> images = new ArrayList<>();
    private final String appId;
    private final String version;
    private final String device;
    private final String type;
    private final String country;
    private final String language;
    private final String packageName;

    private String description;
    private String typeId;
    private boolean customInputMode;
    private String contact;
    private Map<String, Object> params;

    /**
     * appId and version must be non-null or a NullPointerException is thrown here. type may be
     * null, in which case createBody leaves it out of the details JSON.
     */
    FeedbackContent(Context context, String appId, String version, String type) {
        this.appId = Objects.requireNonNull(appId);
        this.version = Objects.requireNonNull(version);
        this.device = android.os.Build.MODEL;
        this.type = type;

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();

        Locale locale = null;
        // On API 24 and up, the first entry of the configuration's locale list is used. An empty
        // list, or an older API level, falls back to the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = config.getLocales();
            if (!list.isEmpty()) {
                locale = list.get(0);
            }
        }
        if (locale == null) {
            locale = config.locale;
        }
        // The country is sent as its own form part, while the language goes only into the details
        // JSON.
        this.country = locale.getCountry();
        this.language = locale.getLanguage();
        this.packageName = context.getPackageName();
    }

    /**
     * Both values are set together because customInputMode decides in createBody whether the
     * description, contact and images are sent.
     */
    FeedbackContent typeId(String typeId, boolean customInputMode) {
        this.typeId = typeId;
        this.customInputMode = customInputMode;
        return this;
    }

    FeedbackContent contact(String contact) {
        this.contact = contact;
        return this;
    }

    FeedbackContent description(String description) {
        this.description = description;
        return this;
    }

    /**
     * The map is kept by reference and read only when createBody runs, so later changes to it are
     * still included.
     */
    FeedbackContent params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it alter what createBody
     * uploads.
     */
    public List<ImageFile> images() {
        return images;
    }

    public String getDescription() {
        return description;
    }

    public String getAppId() {
        return appId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getType() {
        return type;
    }

    public boolean customInputMode() {
        return customInputMode;
    }

    /**
     * fullMode forces the optional parts in even when customInputMode is false. identification is
     * placed in the details JSON under "identifier".
     */
    RequestBody createBody(boolean fullMode, String identification) {
        String details = null;
        try {
            JSONObject j = new JSONObject();
            j.put("language", language);
            j.put("package_id", packageName);
            j.put("identifier", identification);
            j.put("system_version", "Android " + Build.VERSION.RELEASE);
            String type = getType();
            if (type != null) {
                j.put("type", getType());
            }
            // Params are put after the fixed keys, so a param named like a fixed key (for example
            // "language") replaces that key's value.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    j.put(entry.getKey(), entry.getValue());
                }
            }
            details = j.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // details is still null only when a put threw. The fallback string carries only the four
        // fixed keys, without type or params.
        if (details == null) {
            StringBuilder b = new StringBuilder();
            b.append("{");
            b.append("\"language\": \"").append(language).append("\", ");
            b.append("\"package_id\": \"").append(packageName).append("\", ");
            b.append("\"identifier\": \"").append(identification).append("\", ");
            b.append("\"system_version\": \"Android ").append(Build.VERSION.RELEASE).append("\"");
            b.append("}");
            details = b.toString();
        }
        // requireNonNull makes createBody throw if typeId(...) was never called. The other six
        // parts are always present.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_id", appId)
                .addFormDataPart("app_version", version)
                .addFormDataPart("feedback_type_id", Objects.requireNonNull(typeId))
                .addFormDataPart("device", device)
                .addFormDataPart("country", country)
                .addFormDataPart("details", details);
        // Example: customInputMode false and fullMode false sends only the seven base parts, with
        // no description, contact or files.
        if (customInputMode || fullMode) {
            addIfNonNull(builder, "feedback_desc", description);
            addIfNonNull(builder, "contact", contact);
            for (ImageFile file : images) {
                builder.addFormDataPart("files", file.name,
                        RequestBody.create(MediaType.parse("image/*"), file.file));
            }
        }
        return builder.build();
    }

    /**
     * Only null is skipped; an empty string still produces an empty part.
     */
    private static void addIfNonNull(MultipartBody.Builder builder, String key, String value) {
        if (value == null) {
            return;
        }
        builder.addFormDataPart(key, value);
    }

    /**
     * Both fields must be non-null. The name doubles as the identity that FeedbackMainController
     * compares to spot duplicates and to remove an image.
     */
    static final class ImageFile {
        final String name;
        final File file;

        public ImageFile(String name, File file) {
            this.name = Objects.requireNonNull(name);
            this.file = Objects.requireNonNull(file);
        }
    }
}
