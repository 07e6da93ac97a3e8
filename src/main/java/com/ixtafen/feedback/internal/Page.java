package com.ixtafen.feedback.internal;

import android.view.View;

/**
 * A page shown inside a feedback dialog's page container.
 */
interface Page<T extends View> {
    /**
     * Layout resource the page is inflated from.
     */
    int getLayoutId();

    /** Called when the reasons or tips loaded from the server have arrived. */
    void notifyRefresh();

    /**
     * The page as a View, for adding it to and removing it from the container.
     */
    T self();
}
