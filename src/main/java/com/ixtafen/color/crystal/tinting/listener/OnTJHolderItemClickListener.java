/*
 * Generic click callback that passes the clicked view, its data item and its position.
 */
package com.ixtafen.color.crystal.tinting.listener;

import android.view.View;

public interface OnTJHolderItemClickListener<Info> {
    void onClick(View v, Info info, int position);
}
