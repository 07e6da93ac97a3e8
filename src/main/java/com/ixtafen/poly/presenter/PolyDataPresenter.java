/*
 * Keeps the ordered list of shape beans behind a list view and reports its list edits to the
 * PolyDrawIView. refreshPoint replaces the whole list, addPoints appends to it, and removeSvg,
 * swapSvg and addSvg edit single rows. A recorded bean links the row edits: removeSvg records the
 * bean it took out, and addSvg inserts the recorded bean at a new position. mAddMap, keyed by each
 * bean's getPosition(), stops one recorded bean from being inserted twice until it is removed
 * again or the list is refreshed. drawRecordPoint draws the recorded bean, so a bean must be
 * recorded before it is called.
 */
package com.ixtafen.poly.presenter;

import com.ixtafen.poly.iview.PolyDrawIView;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PolyDataPresenter {

    private final PolyDrawIView mIView;
    private List<SvgBaseBean> mPoints;
    /**
     * Size captured by the last refreshPoint; addPoints and the single-row edits leave it
     * unchanged, and it is the size removeSvg and addSvg pass to the view.
     */
    private int mPointSize = 0;

    private int mLastPosition;
    private SvgBaseBean mRecordSvgBean;
    /**
     * -1 means no record position; destroy resets it to -1.
     */
    private int mRecordPosition = -1;

    private float mItemScale = 1;
    private String mMaterialPath;

    /**
     * Keys of beans inserted by addSvg. removeSvg and addSvg also lock on this map, so each one's
     * check, list edit and key update happen as one step.
     */
    private final Map<Integer,Integer> mAddMap = Collections.synchronizedMap(new Hashtable<>());

    public PolyDataPresenter(PolyDrawIView view){
        mIView = view;
        mPoints = new ArrayList<>();
    }

    public void setGameCode(String svgPath){
        mMaterialPath = svgPath;
    }

    public float getItemScale() {
        return mItemScale;
    }

    public void setItemScale(float itemScale) {
        mItemScale = itemScale;
    }

    public String getMaterialPath() {
        return mMaterialPath;
    }

    /**
     * The view is notified inside addAllPoint before the new size is stored in mPointSize.
     */
    public void refreshPoint(List<SvgBaseBean> points){
        addAllPoint(points);
        mPointSize = mPoints.size();
    }

    public void addPoints(List<SvgBaseBean> points){

        final int last = mPoints.size();
        mPoints.addAll(last,points);
        final int curr = mPoints.size();
        // Calls notifyAddChanged once per appended element, passing the old size and that
        // element's index; e.g. old size 3 plus 2 points gives (3,3) then (3,4).
        for (int i = last; i < curr; i++) {
            mIView.notifyAddChanged(last,i);
        }
    }

    private void addAllPoint(List<SvgBaseBean> points){
        // Clearing the insert keys lets addSvg add any bean again after a refresh.
        mAddMap.clear();
        mPoints.clear();
        mPoints.addAll(points);
        mIView.notifyDataSetChanged();
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(int lastPosition) {
        mLastPosition = lastPosition;
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the presenter's data
     * directly.
     */
    public List<SvgBaseBean> getPoints() {
        return mPoints;
    }

    public SvgBaseBean getLayoutBean(int layoutPosition){
        // Out-of-range positions and any exception from the list yield null instead of throwing.
        try{
            if (layoutPosition > -1 && layoutPosition < mPoints.size()) {
                return mPoints.get(layoutPosition);
            }
        }catch (Exception ignore){
        }
        return null;
    }

    public int getPointSize() {
        return mPointSize;
    }

    public int getListSize(){
        return mPoints.size();
    }

    /**
     * Maps a list index to the bean's own position key; returns -1 when the index is out of range
     * or on error.
     */
    public int getPointKey(int listPosition){
        try{
            if(listPosition > -1 && listPosition < mPoints.size()){
                return mPoints.get(listPosition).getPosition();
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return -1;
    }

    public void removeSvg(int position) {
        if (position < 0 || position > mPoints.size() - 1) {
            return;
        }
        // The removed bean becomes the recorded one so a later addSvg can put it back, and its key
        // is dropped from mAddMap to allow that.
        synchronized (mAddMap) {
            try {
                SvgBaseBean svg = mPoints.remove(position);
                setDrawSvgBean(svg);
                mIView.notifyItemRemove(position,mPointSize);
                mAddMap.remove(svg.getPosition());
            } catch (Exception ignore) {

            }
        }
    }

    public void swapSvg(int fromPosition, int toPosition) {
        // toPosition is only checked for being non-negative; a target beyond the shortened list
        // throws inside the try and is ignored. With 3 items, moving 0 to 2 removes index 0 and
        // then appends at index 2 of the 2-item list.
        if (fromPosition < 0 || fromPosition > mPoints.size() - 1 || toPosition < 0) {
            return;
        }
        try {
            SvgBaseBean svg = mPoints.remove(fromPosition);
            mPoints.add(toPosition,svg);
            mIView.notifyItemMove(fromPosition,toPosition);
        } catch (Exception ignore) {
        }
    }

    public void addSvg(int position) {
        if (position < 0 || mRecordSvgBean == null) {
            return;
        }
        synchronized (mAddMap) {
            // A bean whose key is already in mAddMap is skipped, so repeated addSvg calls with one
            // recorded bean insert it only once.
            final int keyPosition = mRecordSvgBean.getPosition();
            if (!mAddMap.containsKey(keyPosition)) {
                try {
                    mPoints.add(position,mRecordSvgBean);
                    mIView.notifyItemInsert(position,mPointSize);
                    mAddMap.put(keyPosition,keyPosition);
                } catch (Exception ignore) {
                }
            }
        }
    }

    public int getRecordPosition() {
        return mRecordPosition;
    }

    public void setRecordPosition(int recordPosition) {
        mRecordPosition = recordPosition;
    }

    /**
     * An invalid position is logged and leaves the previous record unchanged.
     */
    public void recordDrawSvg(int position) {
        try{
            setDrawSvgBean(mPoints.get(position));
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    public void setDrawSvgBean(SvgBaseBean svgBean){
        mRecordSvgBean = svgBean;
    }

    /**
     * Passes the recorded bean's path, its gradient, the given rectangle and the x and y of its
     * getGCenterPoint() to the view.
     */
    public void drawRecordPoint(float x, float y, float w, float h){
        mIView.onDrawMoveLowPoly(mRecordSvgBean.getPath(),mRecordSvgBean.getBaseGradient(),x,y,w,h,mRecordSvgBean.getGCenterPoint().x,mRecordSvgBean.getGCenterPoint().y);
    }

    /**
     * Resets the list and the record state without notifying the view.
     */
    public void destroy(){
        mPoints.clear();
        mAddMap.clear();
        mRecordPosition = -1;
        mRecordSvgBean = null;
    }
}
