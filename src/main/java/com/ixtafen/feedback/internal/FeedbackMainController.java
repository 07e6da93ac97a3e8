/*
 * Drives the main feedback page, which has two areas. In the select area the user picks a scene
 * and then a subtype. The submit area holds a text box, a contact box and up to four screenshot
 * cards. onFinishInflate pulls the current main dialog controller from FeedbackInstance, shares
 * its FeedbackShared state, and reads this page's data array before building the scene buttons.
 * Scene and subtype clicks write the chosen id into the shared FeedbackContent. They then open the
 * submit area, jump to the finished page, or open the in-app dialog. Picked screenshots are loaded
 * on shared.scheduler, cached by a key made from their URI, shown on the main thread, and stored
 * as content images.
 */
package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.FeedbackInAppDialog;
import com.ixtafen.feedback.view.CheckedButton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FeedbackMainController implements View.OnClickListener {

    /**
     * One entry per scene button, rebuilt on each refresh. It is used to uncheck the other scenes
     * and to test whether any scene is checked.
     */
    private final List<SceneButtonEvents> sceneButtonEvents = new ArrayList<>();
    final FeedbackMainPage page;
    private FeedbackReason reason;
    private DialogControllerForMain parentController;
    private FeedbackShared shared;
    /**
     * The running height animation, or null when idle. switchQuestion cancels it before starting
     * another.
     */
    private LayoutAnimation animation;
    private List<String> locales;

    public FeedbackMainController(FeedbackMainPage page) {
        this.page = page;
    }

    /**
     * Needs shared and reason set, which onFinishInflate does first. When prev is true it rebuilds
     * and then slides straight to the submit area.
     */
    void refresh(boolean prev) {
        // The reason's own id and mode act as the default type until a scene or subtype click
        // overwrites them.
        shared.feedbackContent.typeId(reason.getId(), reason.isCustomInputMode());

        FeedbackMainPage.SelectLayout layout = page.getSelectLayout();
        LinearLayout sceneContainer = layout.sceneLayout;
        LinearLayout subtypeContainer = layout.subtypeLayout;
        // Both containers are emptied first so repeated refreshes do not stack duplicate buttons.
        sceneContainer.removeAllViews();
        subtypeContainer.removeAllViews();

        if (reason == null) {
            return;
        }

        // Each SceneButtonEvents constructor inflates its own button and adds it to sceneLayout,
        // so creating the object is enough.
        sceneButtonEvents.clear();
        LayoutInflater inflater = LayoutInflater.from(page.getContext());
        for (FeedbackReason.Scene s : reason.getScenes()) {
            sceneButtonEvents.add(new SceneButtonEvents(s, inflater));
        }

        layout.sceneButton.setOnClickListener(this);
        layout.subtypeButton.setOnClickListener(this);
        page.getCustomSubmitLayout().submitButton.setOnClickListener(this);
        page.getCustomSubmitLayout().prevButton.setOnClickListener(this);
        for (FeedbackMainPage.SnapshotCard c : page.getCustomSubmitLayout().shotCards) {
            c.parent.setOnClickListener(this);
        }

        // Cards are redrawn from images already in the shared content, so picks made earlier
        // reappear after the page is rebuilt.
        reloadSnapshotImage();

        if (prev) {
            gotoCustomSubmitLayout();
        }
    }

    /**
     * Any missing piece (controller, page data or reason) makes it return early and leave the page
     * without buttons.
     */
    public void onFinishInflate() {
        parentController = FeedbackInstance.getInst().currentController();
        if (parentController == null) {
            return;
        }
        shared = parentController.shared;
        // Layout: data[0] is the FeedbackReason and data[1] a Boolean prev flag; an optional
        // Boolean data[2] hides the step indicator and the prev button. A null data[1] would throw
        // when unboxed.
        Object[] data = (Object[]) parentController.getData(FeedbackMainPage.layoutId());
        if (data == null) {
            return;
        }
        reason = (FeedbackReason) data[0];
        if (reason == null) {
            return;
        }
        locales = this.parentController.locales;
        refresh((boolean) data[1]);
        // The length check lets callers pass a two-element array without the top flag.
        boolean enableTop = data.length > 2 && (boolean) data[2];
        if (enableTop) {
            page.getIndicator().setVisibility(View.GONE);
            page.getCustomSubmitLayout().hidePrevButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_scene_button) {
            // The scene button only expands the scene list when it is collapsed; a second tap
            // while open does nothing.
            if (page.getSelectLayout().sceneLayout.getVisibility() == View.GONE) {
                switchQuestion(true);
            }
        } else if (id == R.id.feedback_subtype_button) {
            // The subtype list opens only while scenes are shown and a scene is already checked.
            if (page.getSelectLayout().sceneLayout.getVisibility() == View.VISIBLE) {
                for (SceneButtonEvents e : sceneButtonEvents) {
                    if (e.button.isChecked()){
                        switchQuestion(false);
                    }
                }
            }
        } else if (id == R.id.feedback_submit) {
            FeedbackMainPage.CustomSubmitLayout layout = page.getCustomSubmitLayout();
            String input = layout.userInput.getText().toString();
            // check() runs before the empty-text test, but both must pass: empty text shows a
            // toast and returns, while a false check() returns without a message here.
            boolean checked = layout.check();
            if (input.isEmpty()) {
                Toast.makeText(page.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!checked) {
                return;
            }

            String contact = layout.contactInput.getText().toString();
            // An empty contact is stored as null so createBody leaves out the contact part.
            shared.feedbackContent.contact(contact.isEmpty() ? null : contact);
            shared.feedbackContent.description(input);

            parentController.switchToFinishedPage();
        } else if (id == R.id.feedback_prev) {
            returnToSelectLayout();
        } else if (id == R.id.feedback_shot_card_1) {
            // Each card id maps to the same index in shotCards; there are four cards in fixed
            // order.
            loadBitmapFromIntent(page.getCustomSubmitLayout().shotCards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            loadBitmapFromIntent(page.getCustomSubmitLayout().shotCards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            loadBitmapFromIntent(page.getCustomSubmitLayout().shotCards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            loadBitmapFromIntent(page.getCustomSubmitLayout().shotCards[3], 3);
        }
    }

    private void loadBitmapFromIntent(final FeedbackMainPage.SnapshotCard card, final int pos) {
        final Context context = page.getContext();
        // The first callback receives the picked URI, and a null URI is ignored. The second
        // callback shows the permission toast.
        parentController.fragment.launchForImage(uri -> {
            if (uri == null) {
                return;
            }
            // The key is the md5 of the URI string plus ".png", so picking the same URI twice
            // gives the same key and the second pick is dropped.
            final String key = Helper.md5(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
            for (FeedbackContent.ImageFile file : shared.feedbackContent.images()) {
                if (file.name.equals(key)) {
                    return;
                }
            }
            // Runs off the main thread. It tries the memory cache first, then a file saved earlier
            // under the key, and copies from the URI into a new file only when both miss.
            shared.scheduler.execute(() -> {
                Bitmap cache = shared.cache.get(key);
                try {
                    if (cache == null) {
                        cache = Helper.loadFeedbackSnapshotImage(context, key);
                    }
                    if (cache != null) {
                        // Passing a null file tells showSnapshotImage the image already exists on
                        // disk and must be looked up by key.
                        showSnapshotImage(card, cache, key, pos, null);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    File file = Helper.feedbackSnapshotImageFile(context, key, true);
                    // copyBitmapToCache writes the image into file and returns the bitmap; a null
                    // result adds nothing to the card or the content.
                    final Bitmap bitmap = Helper.copyBitmapToCache(context, uri, file);
                    if (bitmap != null) {
                        showSnapshotImage(card, bitmap, key, pos, file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }, () -> Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show());
    }

    /**
     * Called on the worker thread. The cache and content list are updated there, while view
     * changes are posted to the main thread.
     */
    private void showSnapshotImage(final FeedbackMainPage.SnapshotCard card, final Bitmap bitmap, final String key, final int index, File file) {
        shared.cache.remove(key);
        shared.cache.put(key, bitmap);
        final FeedbackMainPage.SnapshotCard subsequentCard;
        // Index 3 is the last card, so nothing follows it. Example: index 1 fills card 1 and turns
        // card 2 into the add button.
        if(index < 3){
            subsequentCard = page.getCustomSubmitLayout().shotCards[index + 1];
        }else{
            subsequentCard = null;
        }
        shared.scheduler.postMainThread(() -> {
            card.showImage(bitmap, v -> snapshotCloseClick(key));
            if (subsequentCard != null) {
                subsequentCard.showAddImage();
            }
        });
        // A freshly copied file is marked for deletion on exit. Otherwise the existing file is
        // located again from the key, with false as the third argument.
        if (file != null) {
            file.deleteOnExit();
        } else {
            file = Helper.feedbackSnapshotImageFile(card.image.getContext(), key, false);
        }
        FeedbackContent.ImageFile imageFile = new FeedbackContent.ImageFile(key, file);
        shared.feedbackContent.images().add(imageFile);
    }

    /**
     * Removes only the first image with this key, then redraws every card so the remaining images
     * shift forward.
     */
    private void snapshotCloseClick(String key) {
        Iterator<FeedbackContent.ImageFile> iterator = shared.feedbackContent.images().iterator();
        while (iterator.hasNext()) {
            FeedbackContent.ImageFile file = iterator.next();
            if (file.name.equals(key)) {
                iterator.remove();
                break;
            }
        }
        reloadSnapshotImage();
    }

    /**
     * Example with two images: cards 0 and 1 show them, card 2 shows the add button and card 3 is
     * hidden. Bitmaps missing from the cache are read from disk on the calling thread and cached;
     * a failed read passes null to showImage.
     */
    private void reloadSnapshotImage() {
        List<FeedbackContent.ImageFile> l = shared.feedbackContent.images();
        int index = -1;
        for (FeedbackMainPage.SnapshotCard card : page.getCustomSubmitLayout().shotCards) {
            index++;
            int size = l.size();
            if (size > index) {
                String key = l.get(index).name;
                Bitmap bitmap = shared.cache.get(key);
                if (bitmap == null) {
                    try {
                        bitmap = Helper.loadFeedbackSnapshotImage(page.getContext(), key);
                        if (bitmap != null) {
                            shared.cache.put(key, bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                card.showImage(bitmap, v -> snapshotCloseClick(key));
            } else if (size == index) {
                card.showAddImage();
            } else {
                card.hide();
            }
        }
    }

    /**
     * Moves the indicator to step 2 and slides the select area out while the submit area slides
     * in, both over 200 ms.
     */
    private void gotoCustomSubmitLayout() {
        page.getIndicator().setCurrentState(2);
        ViewAnimLiteUtils.rtlPopupAnim(page.getSelectLayout().root, (short) 3, 200);
        ViewAnimLiteUtils.rtlPopupAnim(page.getCustomSubmitLayout().root, (short) 1, 200);
    }

    /**
     * Reverse of gotoCustomSubmitLayout: the indicator returns to step 1 and both areas slide the
     * other way.
     */
    private void returnToSelectLayout() {
        page.getIndicator().setCurrentState(1);
        ViewAnimLiteUtils.ltrPopupAnim(page.getCustomSubmitLayout().root, (short) 2, 200);
        ViewAnimLiteUtils.ltrPopupAnim(page.getSelectLayout().root, (short) 1, 200);
    }

    public void switchQuestion(boolean showScene) {
        // Cancelling first runs onAnimationCancel, which finalizes the previous hide view and
        // nulls the field before the new animation measures and replaces it.
        if (animation != null) {
            animation.cancel();
        }
        FeedbackMainPage.SelectLayout layout = page.getSelectLayout();
        animation = new LayoutAnimation(showScene);
        animation.start();
        // The subtype button becomes visible on the first switch in either direction and is not
        // hidden again here.
        if (layout.subtypeButton.getVisibility() == View.INVISIBLE) {
            layout.subtypeButton.setVisibility(View.VISIBLE);
        }
        if (showScene) {
            layout.sceneIndicator.setVisibility(View.INVISIBLE);
            layout.subtypeIndicator.setVisibility(View.VISIBLE);
        } else {
            layout.sceneIndicator.setVisibility(View.VISIBLE);
            layout.subtypeIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Grows showView's height from 0 to its measured height while shrinking hideView from its
     * measured height to 0, over 200 ms.
     */
    private final class LayoutAnimation extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        private final View showView;
        private final View hideView;
        private final float showHeight;
        private final float hideHeight;

        public LayoutAnimation(boolean showScene) {
            FeedbackMainPage.SelectLayout layout = page.getSelectLayout();
            showView = showScene ? layout.sceneLayout : layout.subtypeLayout;
            hideView = !showScene ? layout.sceneLayout : layout.subtypeLayout;
            // Made visible before the animation so it can be seen growing from the first frame.
            showView.setVisibility(View.VISIBLE);
            // Measured at the root's exact width with unbounded height, which gives each view's
            // full content height whatever its current layout params are.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(layout.root.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            showView.measure(widthSpec, heightSpec);
            showHeight = showView.getMeasuredHeight();
            hideView.measure(widthSpec, heightSpec);
            hideHeight = hideView.getMeasuredHeight();

            addUpdateListener(this);
            addListener(this);
            setDuration(200L);
            setFloatValues(0f, 1f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float tem = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = showView.getLayoutParams();
            // Example: showHeight 300 and hideHeight 200 at value 0.5 give heights of 150 and 100.
            layoutParams.height = (int)(showHeight * tem);
            showView.setLayoutParams(layoutParams);

            layoutParams = hideView.getLayoutParams();
            layoutParams.height = (int)(hideHeight * (1f - tem));
            hideView.setLayoutParams(layoutParams);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * hideView is set to GONE and its height restored to -2 (WRAP_CONTENT) so it can be
         * measured naturally next time. showView keeps the fixed height of its final frame, which
         * equals its measured height.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            FeedbackMainController.this.animation = null;
            hideView.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = hideView.getLayoutParams();
            layoutParams.height = -2;
            hideView.setLayoutParams(layoutParams);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Same finish as onAnimationEnd, so a cancelled switch leaves the views in the same
            // state as a completed one.
            FeedbackMainController.this.animation = null;
            hideView.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = hideView.getLayoutParams();
            layoutParams.height = -2;
            hideView.setLayoutParams(layoutParams);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * One instance per scene. The constructor inflates a check button into sceneLayout and labels
     * it using the controller's locales.
     */
    private final class SceneButtonEvents implements View.OnClickListener{

        private final FeedbackReason.Scene scene;
        private final CheckedButton button;
        private final LayoutInflater inflater;

        SceneButtonEvents(FeedbackReason.Scene scene, LayoutInflater inflater) {
            this.scene = scene;
            this.inflater = inflater;
            button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().sceneLayout, false);
            page.getSelectLayout().sceneLayout.addView(button);
            button.setOnClickListener(this);
            button.setText(Helper.getText(locales, scene.getDescriptions()));
        }

        @Override
        public void onClick(View v) {
            // The old checked state is read first so the code knows whether this scene was already
            // selected. Then this button is checked and all others are cleared, which makes the
            // choice single-select.
            boolean checked = button.isChecked();
            button.setChecked(true);
            for (SceneButtonEvents e : sceneButtonEvents) {
                if (e != this) {
                    e.button.setChecked(false);
                }
            }
            // A custom-mode scene sets the type and goes straight to the submit area, leaving its
            // own button unchecked.
            shared.feedbackContent.typeId(scene.getId(), scene.isCustomMode());
            if (scene.isCustomMode()) {
                button.setChecked(false);
                gotoCustomSubmitLayout();
            } else {
                LinearLayout subtypeLayout = page.getSelectLayout().subtypeLayout;
                // A newly chosen scene rebuilds its subtype buttons. The switch is posted so the
                // new buttons are attached before the animation measures subtypeLayout; re-tapping
                // the checked scene just reopens the existing list.
                if (!checked) {
                    subtypeLayout.removeAllViews();
                    for (FeedbackReason.Subtype subtype : scene.getSubtypes()) {
                        new SubTypeButtonEvents(scene, subtype, inflater);
                    }
                    subtypeLayout.post(() -> switchQuestion(false));
                } else {
                    switchQuestion(false);
                }
            }
        }
    }

    /**
     * The button is not stored; this object stays reachable only as that button's click listener.
     */
    private final class SubTypeButtonEvents implements View.OnClickListener{

        private final FeedbackReason.Subtype subtype;
        private final FeedbackReason.Scene scene;

        SubTypeButtonEvents(FeedbackReason.Scene scene, FeedbackReason.Subtype subtype, LayoutInflater inflater) {
            this.subtype = subtype;
            this.scene = scene;
            CheckedButton button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().subtypeLayout, false);
            page.getSelectLayout().subtypeLayout.addView(button);
            button.setOnClickListener(this);
            button.setText(Helper.getText(locales, subtype.getDescriptions()));
        }

        @Override
        public void onClick(View v) {
            // The subtype's id and mode replace whatever the scene set earlier.
            shared.feedbackContent.typeId(subtype.getId(), subtype.isCustomMode());
            // This one specific subtype id hides the main dialog and opens FeedbackInAppDialog
            // with the same parent controller and settings, skipping the submit and finish steps.
            if("xd45kd8jfn661jqa".equals(subtype.getId())){
                parentController.hide();
                new FeedbackInAppDialog(page.getContext(), parentController, shared.settings).show();
                return;
            }
            // A custom subtype, or any subtype under an in-app scene, goes to the submit area.
            // Otherwise the controller moves to the finished page with no description or contact
            // set.
            if (subtype.isCustomMode() || scene.isInAppMode()) {
                gotoCustomSubmitLayout();
            } else {
                parentController.switchToFinishedPage();
            }
        }
    }
}
