/*
 * Single-method callback that receives the position of a clicked item.
 */
package com.norsalix.coloring.interf;

public interface OnItemClickListener {

    void onItemClick(int position);
}
