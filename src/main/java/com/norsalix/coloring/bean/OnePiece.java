/*
 * Tracks one palette colour: its current, original and grey colours, how many pieces remain, and
 * the start and length of its number label. addRemainNum, subtractRemainNum and clearRemainNum
 * move the counter. notifyFinish reports zero unless the piece was created as finished.
 */
package com.norsalix.coloring.bean;

public class OnePiece {
    private int color;
    private int originalColor;
    private int grayColor;
    private int remainNum;
    /**
     * Only the five-argument constructor sets this, when charIndex is 0. Nothing resets it, so
     * notifyFinish keeps returning true while remainNum stays zero.
     */
    private boolean finished = false;
    private int charIndex;
    private int charCount;

    /**
     * Leaves originalColor, charIndex and charCount at 0.
     */
    public OnePiece(int color, int grayColor, int remainNum) {
        this.color = color;
        this.grayColor = grayColor;
        this.remainNum = remainNum;
    }

    /**
     * originalColor copies color here, and a label starting at index 0 marks the piece finished.
     */
    public OnePiece(int color, int grayColor, int remainNum, int charIndex, int charCount) {
        this.color = color;
        this.grayColor = grayColor;
        this.remainNum = remainNum;
        this.charIndex = charIndex;
        this.charCount = charCount;
        this.originalColor = color;
        if (charIndex == 0) {
            this.finished = true;
        }
    }

    public OnePiece(int color, int originalColor, int grayColor, int remainNum, int charIndex, int charCount) {
        this.color = color;
        this.originalColor = originalColor;
        this.grayColor = grayColor;
        this.remainNum = remainNum;
        this.charIndex = charIndex;
        this.charCount = charCount;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getGrayColor() {
        return grayColor;
    }

    public void setGrayColor(int grayColor) {
        this.grayColor = grayColor;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public void addRemainNum() {
        remainNum++;
    }

    /**
     * There is no lower bound, so a count at zero goes negative and notifyFinish then returns
     * false.
     */
    public void subtractRemainNum() {
        remainNum--;
    }

    public void clearRemainNum() {
        remainNum = 0;
    }

    public int getCharIndex() {
        return charIndex;
    }

    public void setCharIndex(int charIndex) {
        this.charIndex = charIndex;
    }

    public int getCharCount() {
        return charCount;
    }

    public void setCharCount(int charCount) {
        this.charCount = charCount;
    }

    public int getOriginalColor() {
        return originalColor;
    }

    public void setOriginalColor(int originalColor) {
        this.originalColor = originalColor;
    }

    public boolean notifyFinish() {
        return !finished && remainNum == 0;
    }

}
