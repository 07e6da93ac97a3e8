/*
 * Callbacks a coloring view uses to report counts, fill progress and events to its host. Methods
 * with default bodies do nothing, so an implementer must supply only the abstract ones.
 */
package com.norsalix.coloring.interf;

public interface ColorByNumberListener {
    /**
     * Bomb Change Hand
     */
    void subBombNum();

    /**
     * Bucket Change Color
     */
    void subBucketNum();

    /**
     * Auto Change Color
     */
    default  void onAutoSelectedChar(char charPos) {
    }

    void showRemain(int remain);

    default void hideRemain() {
    }

    /**
     * Show Error Red
     */
    default void showMistake(int num) {
    }

    default void hideMistake() {
    }

    void onFillPiece();

    /**
     * The trailing semicolon after the empty body is an empty member declaration and changes
     * nothing.
     */
    default void onCharFillUnFinish(char badChar){};

    void onCharFillFinish(char charPos);

    default void setTopViewAlpha(int progress) {
    }

    default void setZoom(boolean show) {
    }

    void onVibration();

    default void longPressFast() {
    }

    void autoSave();

}
