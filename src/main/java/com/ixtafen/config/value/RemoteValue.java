package com.ixtafen.config.value;

import com.ixtafen.config.EwConfigSDK;

/**
 * A config value with the source it came from. While {@link #resetAble()} is true (inside the
 * init/change listeners) a listener may replace it through resetValue.
 */
public abstract class RemoteValue {
    public abstract long asLong() throws IllegalArgumentException;

    public abstract int asInt() throws IllegalArgumentException;

    public abstract double asDouble() throws IllegalArgumentException;

    public abstract float asFloat() throws IllegalArgumentException;

    public abstract String asString() throws IllegalArgumentException;

    public abstract boolean asBoolean() throws IllegalArgumentException;

    public abstract EwConfigSDK.ValueSource getSource();

    public abstract boolean resetAble();

    public abstract boolean resetValue(String value);

    public abstract boolean resetValue(int value);

    public abstract boolean resetValue(long value);

    public abstract boolean resetValue(float value);

    public abstract boolean resetValue(double value);

    public abstract boolean resetValue(boolean value);
}
