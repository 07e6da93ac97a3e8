/*
 * Headless fragment that picks a file for the dialogs. launch asks for a runtime permission and,
 * only if it is granted, opens a content picker for the given MIME type, then passes the chosen
 * Uri to the caller's callback. Both activity-result launchers live in the nested Launcher, which
 * is registered in onCreate and unregistered in onDestroy, so launch works only between those
 * calls. Each launch replaces the pending callback, so only the latest request gets a result.
 */
package com.ixtafen.feedback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * 用于实现相册
 */
public final class FeedbackLifecycleFragment extends Fragment {

    /**
     * Tag under which Feedback.requireFragment adds this fragment.
     */
    static final String TAG = "FeedbackLifecycle";

    static FeedbackLifecycleFragment newInstance() {
        final FeedbackLifecycleFragment fragment = new FeedbackLifecycleFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private Launcher launcher;

    /**
     * Contract that opens this app's system details settings screen; parseResult ignores the
     * result code and intent and returns true.
     */
    private static class AppDetailsSettingsContract extends ActivityResultContract<Boolean, Boolean> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Boolean objectNeed) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
        }

        @Override
        public Boolean parseResult(int resultCode, @Nullable Intent intent) {
            return true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any launcher left on this instance from an earlier onCreate before registering a
        // new one, so two registrations are not held at once.
        if(launcher != null) {
            launcher.unregister();
            launcher = null;
        }
        // Registration happens here because registerForActivityResult must be called before the
        // fragment is started.
        launcher = new Launcher(this);
    }

    @Override
    public void onDestroy() {
        if(launcher != null) {
            launcher.unregister();
        }
        launcher = null;
        super.onDestroy();
    }

    /**
     * Returns false without acting when there is no launcher, that is before onCreate or after
     * onDestroy. true only means the permission request started.
     */
    public boolean launch(@NonNull String permission, @NonNull String mime, @NonNull ActivityResultCallback<Uri> callback, Runnable onError) {
        if(launcher == null) return false;
        launcher.launch(permission, mime, callback, onError);
        return true;
    }

    public boolean launchForImage(@NonNull ActivityResultCallback<Uri> callback, Runnable onError) {
        if(Build.VERSION.SDK_INT > 32) {
            return launch(Manifest.permission.READ_MEDIA_IMAGES, "image/*", callback, onError);
        } else {
            return launch(Manifest.permission.READ_EXTERNAL_STORAGE, "image/*", callback, onError);
        }
    }

    private static class Launcher implements ActivityResultCallback<Uri> {
        private final ActivityResultLauncher<String> requestPermissionLauncher;
        private final ActivityResultLauncher<String> getContentLauncher;
        /**
         * Caller's picker callback, replaced on each launch.
         */
        ActivityResultCallback<Uri> callback;
        /**
         * Permission step built by launch. Before the first launch it is null, and a permission
         * result is then dropped.
         */
        Consumer<Boolean> call;

        public Launcher(Fragment fragment) {
            requestPermissionLauncher = fragment.registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(), isGranted -> {
                        if(call == null) return;
                        call.accept(isGranted);
                    }
            );
            getContentLauncher = fragment.registerForActivityResult(
                    new ActivityResultContracts.GetContent(), this
            );
        }

        public void launch(@NonNull String permission, @NonNull String mime, @NonNull ActivityResultCallback<Uri> callback, Runnable onError) {
            Objects.requireNonNull(permission);
            Objects.requireNonNull(mime);
            Objects.requireNonNull(callback);
            // Set before the permission request so the callback is in place when the picker
            // returns.
            this.callback = callback;
            // Captures mime and onError. A grant opens the picker; a denial runs onError if it is
            // non-null, and the picker callback is not called.
            call = isGranted -> {
                if (isGranted) {
                    getContentLauncher.launch(mime);
                } else {
                    if(onError == null) return;
                    onError.run();
                }
            };
            requestPermissionLauncher.launch(permission);
        }

        @Override
        public void onActivityResult(Uri result) {
            // Picker results with no pending request are ignored.
            if(callback == null) return;
            // A cancelled picker delivers a null Uri, which is passed on unchanged.
            callback.onActivityResult(result);
        }

        private void unregister() {
            requestPermissionLauncher.unregister();
            getContentLauncher.unregister();
        }
    }
}
