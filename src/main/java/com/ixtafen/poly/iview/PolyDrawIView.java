/*
 * Callback interface a presenter uses to report list edits (full refresh, append, move, remove,
 * insert) and to have a dragged shape drawn with its gradient, rectangle and two further floats.
 */
package com.ixtafen.poly.iview;

import android.graphics.Path;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;

public interface PolyDrawIView {

    void notifyDataSetChanged();

    void notifyAddChanged(int oldSize, int newSize);

    void notifyItemMove(int fromPosition, int toPosition);

    void notifyItemRemove(int position, int listSize);

    void notifyItemInsert(int position, int listSize);

    void onDrawMoveLowPoly(Path path, BaseGradient baseGradient, float posX, float posY, float width, float height, float rotateX, float rotateY);
}
