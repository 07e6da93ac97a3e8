/*
 * Wraps the inflated main feedback layout in small holder objects: a two-step indicator, the scene
 * and subtype selection block, and the description form with four snapshot slots. The page itself
 * only builds these holders in onFinishInflate and exposes them through package-private getters. A
 * FeedbackMainController created at that point works with them from there. Holders keep direct
 * view references, so they are usable only after inflation has finished.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FinalLayout;

/**
 * Main page: step 1 picks a scene and a subtype (select layout), step 2 is the custom submit form
 * with up to four snapshots. Its controller takes the reason from the dialog controller.
 */
public class FeedbackMainPage extends LinearLayout implements Page<FeedbackMainPage> {

    /**
     * All four stay null until onFinishInflate runs, because the constructors only forward to
     * LinearLayout.
     */
    private SelectLayout selectLayout;
    private CustomSubmitLayout customSubmitLayout;
    private Indicator indicator;
    private FeedbackMainController controller;

    public FeedbackMainPage(Context context) {
        super(context);
    }

    public FeedbackMainPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static so the layout id can be read without an instance; getLayoutId returns the same value.
     */
    static int layoutId() {
        return R.layout.feedback_page_main;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicator = new Indicator(findViewById(R.id.feedback_indicator));
        selectLayout = new SelectLayout(findViewById(R.id.feedback_select_layout));
        // This page passes hasPrevButton true and contactRequired false, so its form keeps a back
        // button and check() never blocks on an empty contact field.
        customSubmitLayout = new CustomSubmitLayout(findViewById(R.id.feedback_custom_submit), true, false);
        // The controller is created last, after the three holders are assigned, so the getters it
        // can reach already return holders rather than null; its own onFinishInflate then runs.
        controller = new FeedbackMainController(this);
        controller.onFinishInflate();
    }

    SelectLayout getSelectLayout() {
        return selectLayout;
    }

    CustomSubmitLayout getCustomSubmitLayout() {
        return customSubmitLayout;
    }

    Indicator getIndicator() {
        return indicator;
    }

    @Override
    public int getLayoutId() {
        return layoutId();
    }

    /** The reasons are loaded before this page opens; nothing depends on a later refresh. */
    @Override
    public void notifyRefresh() {
    }

    /**
     * Returns the concrete type for the Page interface's type parameter, so callers need no cast.
     */
    @Override
    public FeedbackMainPage self() {
        return this;
    }

    /** Step marks 1 (choose) and 2 (describe); the current one is highlighted. */
    static final class Indicator extends FinalLayout<LinearLayout> {
        private final TextView step1;
        private final TextView step2;

        Indicator(LinearLayout root) {
            super(root);
            step1 = $(R.id.feedback_step_1);
            step2 = $(R.id.feedback_step_2);
            // Starts on step 1, so the first mark is highlighted before anything else changes the
            // state.
            setCurrentState(1);
        }

        void setVisibility(int visibility) {
            root.setVisibility(visibility);
        }

        /**
         * Any value other than 1 or 2 leaves both marks unselected and dimmed. For example, state
         * 2 gives step1 unselected at alpha 0.4 and step2 selected at alpha 1.
         */
        void setCurrentState(int state) {
            step1.setSelected(state == 1);
            step2.setSelected(state == 2);
            step1.setAlpha(state == 1 ? 1f : 0.4f);
            step2.setAlpha(state == 2 ? 1f : 0.4f);
        }
    }

    /** Scene question above the subtype question; only one of the two lists is open at a time. */
    static final class SelectLayout extends FinalLayout<LinearLayout> {
        final View sceneButton;
        final View subtypeButton;
        final View sceneIndicator;
        final View subtypeIndicator;
        /**
         * Containers for the scene and subtype entries; this class only holds the references and
         * adds no entries itself.
         */
        final LinearLayout sceneLayout;
        final LinearLayout subtypeLayout;

        SelectLayout(LinearLayout root) {
            super(root);
            sceneButton = $(R.id.feedback_scene_button);
            subtypeButton = $(R.id.feedback_subtype_button);
            sceneIndicator = $(R.id.feedback_scene_indicator);
            subtypeIndicator = $(R.id.feedback_subtype_indicator);
            sceneLayout = $(R.id.feedback_scene_layout);
            subtypeLayout = $(R.id.feedback_subtype_layout);
        }
    }

    /**
     * The description, contact and snapshot form. The in-app dialog uses it without a back
     * button and with the contact required.
     */
    static final class CustomSubmitLayout extends FinalLayout<NestedScrollView> {
        final EditText userInput;
        final EditText contactInput;
        final Button submitButton;
        final View prevButton;
        final SnapshotCard[] shotCards;
        private final boolean contactRequired;

        CustomSubmitLayout(NestedScrollView root, boolean hasPrevButton, boolean contactRequired) {
            super(root);
            this.contactRequired = contactRequired;
            userInput = $(R.id.feedback_user_input);
            contactInput = $(R.id.feedback_contact_input);
            submitButton = $(R.id.feedback_submit);
            // Without a back button the field stays null, which is why hidePrevButton checks it
            // before hiding.
            prevButton = hasPrevButton ? $(R.id.feedback_prev) : null;
            // The slots are fixed at four and kept in layout order, so index 0 is the first card
            // in the layout.
            shotCards = new SnapshotCard[]{
                    new SnapshotCard($(R.id.feedback_shot_card_1)),
                    new SnapshotCard($(R.id.feedback_shot_card_2)),
                    new SnapshotCard($(R.id.feedback_shot_card_3)),
                    new SnapshotCard($(R.id.feedback_shot_card_4))
            };
        }

        /** False, with the contact field marked, when a required contact is missing. */
        boolean check() {
            // Whitespace-only input counts as empty because of the trim().
            if (contactRequired && contactInput.getText().toString().trim().isEmpty()) {
                contactInput.setError(root.getContext().getString(R.string.feedback_contact_required));
                return false;
            }
            // Clears an earlier error once the check passes, so a corrected field loses its mark.
            contactInput.setError(null);
            return true;
        }

        void hidePrevButton() {
            if (prevButton != null) {
                prevButton.setVisibility(View.GONE);
            }
        }
    }

    /** One snapshot slot: a picked image with a remove button, the add button, or hidden. */
    static final class SnapshotCard {
        final ViewGroup parent;
        final ImageView image;
        private final View close;
        private final View addLabel;

        SnapshotCard(ViewGroup parent) {
            this.parent = parent;
            image = parent.findViewById(R.id.feedback_shot_image);
            close = parent.findViewById(R.id.feedback_shot_close);
            addLabel = parent.findViewById(R.id.feedback_shot_add);
        }

        void showImage(Bitmap bitmap, View.OnClickListener onClose) {
            parent.setVisibility(View.VISIBLE);
            // The card is disabled while it shows a picture, and the close button is wired to
            // onClose; showAddImage enables the card again.
            parent.setEnabled(false);
            image.setImageBitmap(bitmap);
            addLabel.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(onClose);
        }

        void showAddImage() {
            parent.setVisibility(View.VISIBLE);
            parent.setEnabled(true);
            image.setImageResource(R.drawable.feedback_ic_add);
            addLabel.setVisibility(View.VISIBLE);
            close.setVisibility(View.GONE);
            // Drops the remove callback, so the hidden close button keeps no listener from the
            // previous image.
            close.setOnClickListener(null);
        }

        /**
         * Only hides the container; the image and close listener stay as last set until showImage
         * or showAddImage runs again.
         */
        void hide() {
            parent.setVisibility(View.GONE);
        }
    }
}
