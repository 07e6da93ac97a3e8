package com.ixtafen.pool;

import com.ixtafen.pool.handler.ValueHandler;
import com.ixtafen.pool.intef.ValueObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One value of a pool: the value in memory, the level of the source it came from (0: never set,
 * 100: default, 200: saved, 300: remote, 400: filter, 500: remote limit, 600: console), state bits
 * (bit 1: a handler is bound; the others belong to the handlers), a dirty flag, the handler that
 * loads and saves it, and the observers told of its changes.
 * A value is only replaced from a source of the same or a higher level.
 */
public class StateValue<K, V> {
    /**
     * Level used by setValue(V): a plain write counts as a saved value unless a higher source
     * already holds it.
     */
    private static final int LEVEL_SAVED = 200;

    private final K key;
    private volatile V value;
    private volatile int sourceLevel;
    private volatile int state;
    private volatile boolean dirty;
    private ValueHandler<K, V> handler;
    /**
     * Guarded by this; stops a handler whose load reads or writes this value from starting a
     * second load.
     */
    private boolean loading;
    private final CopyOnWriteArrayList<ValueObserver<K, Object>> observers = new CopyOnWriteArrayList<>();

    public StateValue(K key) {
        this.key = key;
    }

    public K getKey() {
        return key;
    }

    /** The value, loaded through the handler first. */
    public V getValue() {
        loadValue();
        return value;
    }

    /** The value as it is in memory, without loading. */
    public V currentValue() {
        return value;
    }

    public int getSourceLevel() {
        return sourceLevel;
    }

    public boolean hasState(int bits) {
        return (state & bits) == bits;
    }

    public boolean noState(int bits) {
        return (state & bits) == 0;
    }

    public synchronized void addState(int bits) {
        state |= bits;
    }

    public synchronized void removeState(int bits) {
        state &= ~bits;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Binds the handler that loads and saves this value (replacing any earlier one) and sets state bit 1. */
    @SuppressWarnings("unchecked")
    public synchronized void bindValueHandle(ValueHandler<K, ? extends V> handler) {
        ValueHandler<K, V> h = (ValueHandler<K, V>) handler;
        h.setStateValue(this);
        this.handler = h;
        addState(1);
    }

    /** Lets the handler load the value; a load that reads the value again does not recurse. */
    public void loadValue() {
        ValueHandler<K, V> h;
        synchronized (this) {
            h = handler;
            // Another thread calling while a load runs returns at once and sees the value as it is
            // in memory, without waiting.
            if (h == null || loading) return;
            loading = true;
        }
        try {
            // Called outside the lock so other threads are not blocked for the whole load; the
            // flag above keeps them from starting another.
            h.loadValue();
        } finally {
            synchronized (this) {
                loading = false;
            }
        }
    }

    /** Writes the value at the saved level (or the current one when higher). */
    public boolean setValue(V value) {
        // Loads first so that the level below is taken after any stored value has been applied.
        loadValue();
        // E.g. sourceLevel 0 or 100 gives 200; sourceLevel 300 (remote) keeps 300, so the write is
        // not refused.
        return setValue(value, Math.max(sourceLevel, LEVEL_SAVED), true);
    }

    public boolean setValue(V value, int level) {
        return setValue(value, level, true);
    }

    /**
     * Writes the value from a source of the given level; the handler is told so that it can save
     * it. Returns false when the value holds a value from a higher level.
     */
    public boolean setValue(V value, int level, boolean notify) {
        V old;
        synchronized (this) {
            // An equal level replaces; a lower one changes nothing and tells nobody.
            if (level < sourceLevel) return false;
            old = this.value;
            this.value = value;
            this.sourceLevel = level;
        }
        // Compared by equals: the same value at a higher level only raises the level, and neither
        // handler nor observers hear of it.
        boolean changed = !equal(old, value);
        ValueHandler<K, V> h = handler;
        // The handler hears of every change, even when notify is false.
        if (changed && h != null) h.onValueInvalidated();
        if (changed && notify) notifyObservers(value, old);
        return true;
    }

    /** Set by a handler while loading: the handler is not told, and a first load is no change. */
    public boolean loadFromHandler(V value, int level) {
        V old;
        int oldLevel;
        synchronized (this) {
            if (level < sourceLevel) return false;
            old = this.value;
            oldLevel = sourceLevel;
            this.value = value;
            this.sourceLevel = level;
            // Every accepted load clears the dirty flag.
            this.dirty = false;
        }
        // oldLevel 0 means never set, so the first load tells no observer.
        if (oldLevel != 0 && !equal(old, value)) notifyObservers(value, old);
        return true;
    }

    @SuppressWarnings("unchecked")
    public void registerObserver(ValueObserver<K, ?> observer) {
        ValueObserver<K, Object> o = (ValueObserver<K, Object>) observer;
        // Registering the same observer again adds nothing, so it is told once per change.
        if (!observers.contains(o)) observers.add(o);
    }

    public void unregisterObserver(ValueObserver<K, ?> observer) {
        observers.remove(observer);
    }

    @SuppressWarnings("unchecked")
    private void notifyObservers(V value, V old) {
        // Iterates a snapshot, so an observer may unregister itself during the call.
        for (ValueObserver<K, Object> observer : observers) {
            observer.onValueChanged((StateValue<K, Object>) this, value, old);
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public String asString() {
        Object v = getValue();
        return v == null ? null : v.toString();
    }

    public Boolean asBoolean() {
        Object v = getValue();
        if (v instanceof Boolean) return (Boolean) v;
        // Any non-zero number is true, e.g. 0.5 gives true.
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        if (v instanceof String) {
            String s = ((String) v).trim();
            // Only these four spellings, after trimming, are read; "yes" gives null.
            if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        }
        return null;
    }

    public Integer asInt() {
        Object v = getValue();
        // Truncated, not rounded: 2.9 gives 2.
        if (v instanceof Number) return ((Number) v).intValue();
        // Strings and booleans go through double: "2.9" gives 2, true gives 1.
        Double d = toNumber(v);
        return d == null ? null : d.intValue();
    }

    public Long asLong() {
        Object v = getValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                // Parsed as a long first so large integers stay exact, e.g. "9007199254740993",
                // which a double would round; "1.5" falls through and gives 1.
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        Double d = toNumber(v);
        return d == null ? null : d.longValue();
    }

    public Float asFloat() {
        Double d = toNumber(getValue());
        return d == null ? null : d.floatValue();
    }

    public Double asDouble() {
        return toNumber(getValue());
    }

    private static Double toNumber(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return ((Boolean) v) ? 1.0 : 0.0;
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Reads the field, so printing never starts a load.
        return key + "=" + value + "(" + sourceLevel + ")";
    }
}
