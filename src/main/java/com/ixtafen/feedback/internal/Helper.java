package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers of the feedback dialogs: sizes, locales, page switching and snapshot files.
 */
public final class Helper {

    /** Longest side of a stored snapshot, in pixels. */
    private static final int SNAPSHOT_MAX_SIDE = 1280;

    private Helper() {}

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.625 is 26.25, plus 0.5 gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isSW600dp(Context context) {
        // Uses the smallest width, so the answer is the same in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getAppScreenHeight(Window window) {
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        // The visible frame can be empty before the window is laid out; then the full display
        // height is used.
        return height > 0 ? height : window.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The user's languages, most preferred first, each as "language-COUNTRY" followed by its bare
     * language, e.g. [zh-CN, zh, en-US, en].
     */
    static List<String> getLocales(Context context) {
        // Before API 24 only the single config.locale is known.
        List<Locale> locales = new ArrayList<>();
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = config.getLocales();
            for (int i = 0; i < list.size(); i++) {
                locales.add(list.get(i));
            }
        } else {
            locales.add(config.locale);
        }
        List<String> tags = new ArrayList<>();
        for (Locale locale : locales) {
            // A locale without a country adds just its language. Duplicates are kept: en-US and
            // en-GB both add en.
            if (!locale.getCountry().isEmpty()) {
                tags.add(locale.getLanguage() + "-" + locale.getCountry());
            }
            tags.add(locale.getLanguage());
        }
        return tags;
    }

    /**
     * The description in the first of the user's languages that it has, else English, else any.
     */
    static String getText(List<String> locales, Map<String, String> descriptions) {
        for (String locale : locales) {
            String text = descriptions.get(locale);
            if (text != null) return text;
        }
        // English is tried only after every user tag, including the bare languages.
        String text = descriptions.get("en");
        if (text != null) return text;
        // With no English text, the map's first value in its iteration order is used; an empty map
        // gives "".
        return descriptions.isEmpty() ? "" : descriptions.values().iterator().next();
    }

    static int resolveAttributeColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultColor;
        }
        // A literal color in the theme is used as is; otherwise a referenced color resource is
        // read for the current theme.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return defaultColor;
    }

    /**
     * Inflates a page for the container; a page that wraps its content (the start and tips pages)
     * sizes itself, the others fill the container.
     */
    @SuppressWarnings("unchecked")
    static <T extends Page<? extends View>> T inflatePage(LayoutInflater inflater, ViewGroup parent, int layoutId, boolean wrapContent) {
        View view = inflater.inflate(layoutId, parent, false);
        // Inflating with a parent and attachToRoot false gives the root view the parent's layout
        // params, so params is not null here.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = wrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
        // Unchecked cast: the layout's root must be the page type the caller expects, or the call
        // site fails with a ClassCastException.
        return (T) view;
    }

    /** Replaces the old page by the new one in the container, fading the new one in. */
    static void switchAnim(Page<?> oldPage, Page<?> newPage, ViewGroup parent) {
        View newView = newPage.self();
        if (oldPage != null) {
            // The old page is removed first, so the container holds only one page.
            parent.removeView(oldPage.self());
        }
        // Alpha is set before the view is added, so the view never shows at full opacity for a
        // frame.
        newView.setAlpha(0f);
        parent.addView(newView);
        newView.animate().alpha(1f).setDuration(200L).start();
    }

    static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder b = new StringBuilder();
            for (byte d : digest) {
                // The mask keeps negative bytes from sign-extending. Each byte gives two lowercase
                // hex digits, so the result is always 32 characters.
                b.append(String.format(Locale.US, "%02x", d & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** Folder of the snapshot copies, in the app's cache. */
    static File feedbackImageFolder(Context context) {
        return new File(context.getCacheDir(), "feedback_images");
    }

    /** The snapshot file of this name; with create, its folder is made too. */
    static File feedbackSnapshotImageFile(Context context, String name, boolean create) {
        File folder = feedbackImageFolder(context);
        // The folder is made only with create; a lookup alone leaves the cache untouched.
        if (create && !folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name);
    }

    /** The stored snapshot of this name, or null when there is none. */
    static Bitmap loadFeedbackSnapshotImage(Context context, String name) throws IOException {
        File file = feedbackSnapshotImageFile(context, name, false);
        // A missing file gives null, but an existing file that fails to decode is an IOException.
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new IOException("Not an image: " + file);
        }
        return bitmap;
    }

    /**
     * Decodes the picked image, scaled down to at most {@link #SNAPSHOT_MAX_SIDE}, writes it as
     * PNG to file and returns it; null when the uri holds no image.
     */
    static Bitmap copyBitmapToCache(Context context, Uri uri, File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Halves until the longest side fits: for 4000 x 3000, 4000 / 4 = 1000, so sample is 4. An
        // unreadable size (-1) leaves sample at 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > SNAPSHOT_MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        // The stream is opened again because the first pass has consumed the first one.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) return null;
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value, so the copy is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
