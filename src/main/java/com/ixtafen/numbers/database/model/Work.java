/*
 * A plain entity whose fields are reached through getters and setters. state is a bit set:
 * isFinished tests the FINISHED bit, and setFinished adds it without touching the other bits. data
 * is handed out and stored as the same array, so a caller that changes it also changes the entity.
 */
package com.ixtafen.numbers.database.model;

/**
 * One saved play of a picture (table t_work, see WorkDao). state holds bit flags; FINISHED is set
 * once the picture has been completed and is never cleared.
 */
public class Work {

    /**
     * The bit mask that isFinished and setFinished both use on state.
     */
    public static int FINISHED = 1;

    /**
     * Boxed, so a work can exist with no id.
     */
    private Long id;
    private int state;
    private long picId;
    private long useTime;
    private long lastUpdateTime;
    private long createTime;
    /**
     * Kept by reference: neither getData nor setData copies the array.
     */
    private byte[] data;
    private String thumbnail;
    private String preview;

    /**
     * Sets every field at once, taking the arguments in the order the fields are declared.
     */
    public Work(Long id, int state, long picId, long useTime, long lastUpdateTime, long createTime,
                byte[] data, String thumbnail, String preview) {
        this.id = id;
        this.state = state;
        this.picId = picId;
        this.useTime = useTime;
        this.lastUpdateTime = lastUpdateTime;
        this.createTime = createTime;
        this.data = data;
        this.thumbnail = thumbnail;
        this.preview = preview;
    }

    public Work() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getPicId() {
        return picId;
    }

    public void setPicId(long picId) {
        this.picId = picId;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public boolean isFinished() {
        // Masks off the other bits: state 3 gives 3 & 1 = 1, so finished; state 2 gives 0, so not
        // finished.
        return (state & FINISHED) == FINISHED;
    }

    public void setFinished() {
        // ORs the bit in, so state 2 becomes 3, and a second call changes nothing.
        state |= FINISHED;
    }
}
