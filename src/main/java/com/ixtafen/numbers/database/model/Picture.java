/*
 * Holds one picture record and packs its yes/no status flags into the single int state. Each flag
 * constant takes its own bit, so flags combine by OR and are tested by AND. The is… methods read a
 * bit and the set… methods turn one on; only setCollection can turn a bit off. The TYPE_ constants
 * are plain sequential codes, not bits, and go in type rather than state.
 */
package com.ixtafen.numbers.database.model;

public class Picture {

    /**
     * Powers of two, so each flag owns one bit of state; for example, INNER, COLLECTED and VISIBLE
     * together give 1 + 8 + 16 = 25.
     */
    public static int INNER = 1;
    public static int LOADED_THN = 2;
    public static int LOADED_DATA = 4;
    public static int COLLECTED = 8;
    public static int VISIBLE = 16;
    public static int OPENED = 32;
    public static int SHOWED = 64;

    /**
     * Consecutive codes compared as whole values, not masks; OR-ing them would mix them up, since
     * 1 | 2 = 3 is TYPE_DOT_TO_DOT.
     */
    public static int TYPE_COLOR_BY_NUMBER = 1;
    public static int TYPE_CROSS_STITCH = 2;
    public static int TYPE_DOT_TO_DOT = 3;
    public static int TYPE_NO_PAINT = 4;
    public static int TYPE_NO_DIAMOND = 5;
    public static int TYPE_POLY_ART = 6;

    private Long id;
    private int number;
    private int state;
    private int type;
    private String path;
    private String thumbnail;
    private String preview;
    private Long recentId;
    private String recentThn;
    private String recentPreview;
    private long collectionTime;
    private int visibleDate;

    /**
     * Parameters list recentPreview before recentThn, the reverse of the field order, so
     * positional callers must follow this signature or swap the two strings.
     */
    public Picture(Long id, int number, int state, int type, String path,
               String thumbnail, String preview, Long recentId, String recentPreview, String recentThn, int visibleDate, long collectionTime) {
        this.id = id;
        this.number = number;
        this.state = state;
        this.type = type;
        this.path = path;
        this.thumbnail = thumbnail;
        this.preview = preview;
        this.recentId = recentId;
        this.recentPreview = recentPreview;
        this.recentThn = recentThn;
        this.visibleDate = visibleDate;
        this.collectionTime = collectionTime;
    }

    /**
     * Leaves every field at its default: null ids and strings, zero numbers, and a state with no
     * flag set.
     */
    public Picture() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Long getRecentId() {
        return recentId;
    }

    public void setRecentId(Long recentId) {
        this.recentId = recentId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getRecentThn() {
        return recentThn;
    }

    public void setRecentThn(String recentThn) {
        this.recentThn = recentThn;
    }

    public boolean isInner() {
        // Masking with the bit ignores every other flag; state 9 (INNER | COLLECTED) makes both
        // this and isCollected return true.
        return (state & INNER) == INNER;
    }

    public boolean isCollected() {
        return (state & COLLECTED) == COLLECTED;
    }

    public boolean isLoadedThn() {
        return (state & LOADED_THN) == LOADED_THN;
    }

    /**
     * OR only adds the bit, so calling it again changes nothing.
     */
    public void setLoadedThn() {
        state |= LOADED_THN;
    }

    public boolean isLoadedData() {
        return (state & LOADED_DATA) == LOADED_DATA;
    }

    public void setLoadedData() {
        // Loaded data implies a loaded thumbnail, so both bits end up set: from state 0 this
        // leaves 4 | 2 = 6.
        state |= LOADED_DATA;
        setLoadedThn();
    }

    public boolean isShowed() {
        return (state & SHOWED) == SHOWED;
    }

    public void setShowed() {
        state |= SHOWED;
    }

    public void setVisible() {
        state |= VISIBLE;
    }

    /**
     * Setting the flag also stamps collectionTime with the current epoch milliseconds. Clearing it
     * with AND NOT removes only the COLLECTED bit, so the last timestamp stays in the field.
     */
    public void setCollection(boolean isCollection) {
        if (isCollection) {
            state |= COLLECTED;
            setCollectionTime(System.currentTimeMillis());
        } else state &= ~COLLECTED;
    }

    public String getRecentPreview() {
        return recentPreview;
    }

    public void setRecentPreview(String recentPreview) {
        this.recentPreview = recentPreview;
    }

    public long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(long collectionTime) {
        this.collectionTime = collectionTime;
    }

    /**
     * Stored as an int, unlike the long collectionTime, so it is not in System.currentTimeMillis
     * units.
     */
    public int getVisibleDate() {
        return visibleDate;
    }

    public void setVisibleDate(int visibleDate) {
        this.visibleDate = visibleDate;
    }

    public boolean isOpened() {
        return (state & OPENED) == OPENED;
    }

    public void setOpened() {
        state |= OPENED;
    }
}
