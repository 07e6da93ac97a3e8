/*
 * Runs the in-app purchase feedback dialog, which opens on a hint view and, after "continue",
 * swaps to a form with four screenshot cards, a description box and a contact field. It reuses the
 * FeedbackShared owned by the main controller, so content, image cache and scheduler are common to
 * both dialogs. A picked image is named by the MD5 of its URI. It is then loaded from the cache,
 * from a stored file, or copied into a new cache file on the scheduler. It is drawn on the main
 * thread and appended to the shared content's image list, from which reloadSnapshotImage redraws
 * every card.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.FeedbackInAppDialog;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public final class DialogControllerForInApp implements View.OnClickListener{

    private final FeedbackInAppDialog dialog;
    private final DialogControllerForMain mainController;
    private final FeedbackShared shared;
    private final FeedbackMainPage.SnapshotCard[] shotCards;
    private final FeedbackMainPage.CustomSubmitLayout submitLayout;
    /**
     * Starts false and becomes true only on "continue". At that moment mainController.clean is set
     * false, so the flag passed to destroyForMain switches from the main dialog's onDestroy to
     * this one's.
     */
    private boolean clean = false;

    public DialogControllerForInApp(FeedbackInAppDialog dialog, DialogControllerForMain mainController) {
        this.dialog = dialog;
        this.mainController = mainController;
        shared = mainController.shared;

        // The buttons, the four card parents and both query links all report to onClick, which
        // dispatches on the view id.
        findDialogView(R.id.feedback_continue).setOnClickListener(this);
        findDialogView(R.id.feedback_close).setOnClickListener(this);
        findDialogView(R.id.feedback_submit).setOnClickListener(this);

        // Click listeners go on these four cards. Drawing, in showSnapshotImage and
        // reloadSnapshotImage, uses submitLayout.shotCards instead.
        shotCards = new FeedbackMainPage.SnapshotCard[]{
            new FeedbackMainPage.SnapshotCard((ViewGroup) findDialogView(R.id.feedback_shot_card_1)),
            new FeedbackMainPage.SnapshotCard((ViewGroup) findDialogView(R.id.feedback_shot_card_2)),
            new FeedbackMainPage.SnapshotCard((ViewGroup) findDialogView(R.id.feedback_shot_card_3)),
            new FeedbackMainPage.SnapshotCard((ViewGroup) findDialogView(R.id.feedback_shot_card_4))
        };
        submitLayout = new FeedbackMainPage.CustomSubmitLayout((NestedScrollView) findDialogView(R.id.feedback_in_app), false, true);
        for (FeedbackMainPage.SnapshotCard card : shotCards) {
            card.parent.setOnClickListener(this);
        }

        TextView queryOrder = findDialogView(R.id.feedback_query_order);
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing, so
        // the next line turns anti-aliasing back on.
        queryOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        queryOrder.getPaint().setAntiAlias(true);
        queryOrder.setOnClickListener(this);

        queryOrder = findDialogView(R.id.feedback_query_order_2);
        queryOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        queryOrder.getPaint().setAntiAlias(true);
        queryOrder.setOnClickListener(this);
    }

    public void onDestroy() {
        shared.destroyForMain(clean);
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if(id == R.id.feedback_continue) {
            mainController.clean = false;
            clean = true;
            // Both clean flags are set before the main dialog is dismissed.
            mainController.dismiss();

            findDialogView(R.id.feedback_in_app_hint).setVisibility(View.GONE);
            findDialogView(R.id.feedback_in_app).setVisibility(View.VISIBLE);
            ((TextView)findDialogView(R.id.feedback_title)).setText(R.string.feedback_in_app);
            // Cards are drawn from images already in the shared content, so a restored feedback
            // shows its earlier screenshots here.
            reloadSnapshotImage();
        } else if(id == R.id.feedback_close) {
            // Closing this dialog returns the user to the main dialog rather than ending the flow.
            dialog.dismiss();
            mainController.show();
        } else if(id == R.id.feedback_submit) {
            String description = submitLayout.userInput.getText().toString();
            // check() runs before either test. An empty description shows a toast even when the
            // contact is also invalid, while a failed contact check alone returns with no message
            // here.
            boolean contact = submitLayout.check();

            if(description.isEmpty()) {
                Toast.makeText(submitLayout.root.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            } else if(!contact) {
                return;
            }

            String contactString = submitLayout.contactInput.getText().toString();
            //noinspection ConstantConditions
            shared.feedbackContent.contact(contactString);
            //noinspection ConstantConditions
            shared.feedbackContent.description(description);

            // On success the shared submit dismisses this dialog through the callback.
            shared.submit((Button) submitLayout.root.findViewById(R.id.feedback_submit), (FeedbackAnimView) submitLayout.root.findViewById(R.id.feedback_finish_anim), dialog::dismiss, true);
        } else if(id == R.id.feedback_shot_card_1) {
            // The index lets showSnapshotImage reveal the card after this one.
            loadBitmapFromIntent(shotCards[0], 0);
        } else if(id == R.id.feedback_shot_card_2) {
            loadBitmapFromIntent(shotCards[1], 1);
        } else if(id == R.id.feedback_shot_card_3) {
            loadBitmapFromIntent(shotCards[2], 2);
        } else if(id == R.id.feedback_shot_card_4) {
            loadBitmapFromIntent(shotCards[3], 3);
        } else if(id == R.id.feedback_query_order || id == R.id.feedback_query_order_2) {
            // Opens the page through ACTION_VIEW, so whichever app handles the link shows it.
            final Uri uri = Uri.parse("https://support.google.com/googleplay/answer/2850369");
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Starts the image picker through the fragment. A null URI means nothing was picked, and the
     * second callback shows a permission-denied toast.
     */
    private void loadBitmapFromIntent(final FeedbackMainPage.SnapshotCard card, final int index) {
        final Context context = submitLayout.root.getContext();
        mainController.fragment.launchForImage(uri -> {
            if(uri == null) return;

            // The name depends only on the URI, so picking the same image twice gives the same
            // name and the loop below drops the duplicate.
            final String name = Helper.md5(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
            for (FeedbackContent.ImageFile image : shared.feedbackContent.images()) {
                if(image.name.equals(name)) {
                    return;
                }
            }

            // If the cache or an existing file yields a bitmap, it is shown with a null file. Only
            // when both miss is the URI copied into a new file.
            shared.scheduler.execute(() -> {
                Bitmap bitmap = shared.cache.get(name);
                try {
                    if(bitmap == null) {
                        bitmap = Helper.loadFeedbackSnapshotImage(context, name);
                    }

                    if(bitmap != null) {
                        showSnapshotImage(card, bitmap, name, index, null);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    final File file = Helper.feedbackSnapshotImageFile(context, name, true);
                    // A null result from the copy ends the task with nothing shown or recorded.
                    bitmap = Helper.copyBitmapToCache(context, uri, file);

                    if(bitmap == null) {
                        return;
                    }

                    showSnapshotImage(card, bitmap, name, index, file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }, () -> Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show());


    }

    /**
     * Called from the scheduler task, so the cache update and the list append run on that thread,
     * while only the card drawing is posted to the main thread.
     */
    private void showSnapshotImage(final FeedbackMainPage.SnapshotCard card, final Bitmap bitmap, final String name, final int index, File file) {
        shared.cache.remove(name);
        shared.cache.put(name, bitmap);
        // The last card, index 3, has no successor, so nothing is revealed after it.
        final FeedbackMainPage.SnapshotCard nextCard = index < 3 ? submitLayout.shotCards[index + 1] : null;
        shared.scheduler.postMainThread(() -> {
            card.showImage(bitmap, view -> snapshotCloseClick(name));
            if(nextCard != null) {
                nextCard.showAddImage();
            }
        });

        if(file != null) {
            // A newly copied file is marked for deletion at exit. Otherwise the existing file for
            // this name is looked up with false.
            file.deleteOnExit();
        } else {
            file = Helper.feedbackSnapshotImageFile(card.image.getContext(), name, false);
        }
        final FeedbackContent.ImageFile image = new FeedbackContent.ImageFile(name, file);

        //noinspection ConstantConditions
        shared.feedbackContent.images().add(image);
    }

    /**
     * Removes only the first entry with this name, then redraws all cards, so later images shift
     * one card to the left.
     */
    private void snapshotCloseClick(final String name) {
        final Iterator<FeedbackContent.ImageFile> iterator = shared.feedbackContent.images().iterator();
        while (iterator.hasNext()) {
            if(iterator.next().name.equals(name)) {
                iterator.remove();
                break;
            }
        }
        reloadSnapshotImage();
    }

    /**
     * Card i shows image i while the list has more than i entries. The card at i equal to size
     * shows the add prompt, and later cards are hidden. With 2 images, cards 0 and 1 show images,
     * card 2 offers add, and card 3 is hidden. Uncached bitmaps are read from file on the calling
     * thread, and a failed read still passes null to showImage.
     */
    private void reloadSnapshotImage() {
        final List<FeedbackContent.ImageFile> images = shared.feedbackContent.images();
        int i = -1;
        for (FeedbackMainPage.SnapshotCard card : submitLayout.shotCards) {
            i++;
            int size = images.size();
            if(size > i) {
                final String name = images.get(i).name;
                Bitmap bitmap = shared.cache.get(name);

                if(bitmap == null) {
                    try {
                        bitmap = Helper.loadFeedbackSnapshotImage(submitLayout.root.getContext(), name);

                        if(bitmap != null) {
                            shared.cache.put(name, bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                card.showImage(bitmap, view -> snapshotCloseClick(name));
            } else if(size == i) {
                card.showAddImage();
            } else {
                card.hide();
            }
        }
    }

    /**
     * A missing id throws IllegalArgumentException. The cast is unchecked, so a wrong view type
     * fails with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findDialogView(@IdRes int id) {
        final View view = dialog.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this Dialog");
        }
        return (T) view;
    }
}
