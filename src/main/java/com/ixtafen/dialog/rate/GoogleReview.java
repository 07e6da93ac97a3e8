/*
 * Starts the Play in-app review flow for the activity and falls back to Tools.rateGoogle when
 * either the review request or the launched flow fails. It logs an error and returns early when
 * Tools.containsClass reports the Play tasks class as missing.
 */
package com.ixtafen.dialog.rate;

import android.app.Activity;

import com.ixtafen.lib.log.IxtafenLog;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

class GoogleReview {

    public static void rate(Activity context) {
        if (!Tools.containsClass("com.google.android.gms.tasks.Task")) {
            IxtafenLog.e("评分发起失败:class not find com.google.android.gms.tasks.Task");
            return;
        }
        final ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // A flow that completes successfully opens no fallback; only a failed launch
                    // calls rateGoogle.
                    if (!task1.isSuccessful()) {
                        Tools.rateGoogle(context);
                    }
                });
            } else {
                Tools.rateGoogle(context);
            }
        });
    }

}
