package com.zaldelia.utils.event;

/**
 * Adapter for {@link SingleDispatchEvent}: override only the callbacks needed; the others consume
 * nothing.
 */
public class SingleEventDetector implements SingleDispatchEvent.OnSingleEventListener {
    /**
     * Every default returns false, so a subclass that overrides nothing leaves all events
     * unconsumed.
     */
    @Override
    public boolean onSingleBegin(float mDownX, float mDownY) {
        return false;
    }

    @Override
    public boolean onSingleMove(float moveX, float moveY) {
        return false;
    }

    @Override
    public boolean onSingleEnd(float upX, float upY) {
        return false;
    }

    @Override
    public boolean onScaleAndMove(float moveX, float moveY, float scale, float centerX, float centerY) {
        return false;
    }
}
