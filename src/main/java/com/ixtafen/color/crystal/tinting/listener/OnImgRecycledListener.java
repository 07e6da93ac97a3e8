/*
 * Callback that receives an ImageView that the caller reports as recycled.
 */
package com.ixtafen.color.crystal.tinting.listener;

import android.widget.ImageView;

public interface OnImgRecycledListener {
    void onRecycled(ImageView imageView);
}
