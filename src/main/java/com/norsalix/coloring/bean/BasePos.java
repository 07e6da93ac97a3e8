package com.norsalix.coloring.bean;

/**
 * A cell position in the grid, the base of the fill-order entries that the replays walk through.
 * A plain position carries no bucket tag.
 */
public class BasePos {
    protected short row;
    protected short column;

    public short getRow() {
        return row;
    }

    public void setRow(short row) {
        this.row = row;
    }

    public short getColumn() {
        return column;
    }

    public void setColumn(short column) {
        this.column = column;
    }

    /**
     * A plain position answers false to every tag query; fill-order entries that mark bucket runs
     * override these.
     */
    public boolean isBucketTag() {
        return false;
    }

    public boolean isStartTag() {
        return false;
    }

    public boolean isEndTag() {
        return false;
    }
}
