package com.zaldelia.utils.event;

/**
 * Adapter for {@link FullDispatchEvent}: override only the callbacks needed; the others consume
 * nothing.
 */
public class FullEventDetector implements FullDispatchEvent.OnFullEventListener {
    /**
     * Every default returns false, so a subclass that overrides nothing leaves all events
     * unconsumed.
     */
    @Override
    public boolean onSingleBegin(float mDownX, float mDownY) {
        return false;
    }

    @Override
    public boolean onSingleMove(float scale, float transX, float transY) {
        return false;
    }

    @Override
    public boolean onSingleEnd(float upX, float upY) {
        return false;
    }

    @Override
    public boolean onScaleAndMove(float scale, float aimX, float aimY) {
        return false;
    }
}
