/*
 * Shows one centered white title page per entry of texts, building each page's views in code
 * instead of inflating a layout. Clicks on a page go to the adapter set on the holder. The data
 * for a position is the position itself.
 */
package com.ixtafen.numbers.recycler.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.ixtafen.numbers.recycler.holder.TextHolder

class TitlePagerAdapter(private val context: Context, private var texts: IntArray) : BaseAdapter<Int, TextHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextHolder {
        val frame = FrameLayout(context)
        frame.layoutParams = ViewGroup.LayoutParams(-1, -1)
        frame.isEnabled = false
        frame.isClickable = false
        val text = TextView(context)
        text.setTextColor(Color.WHITE)
        text.textSize = 24f
        text.gravity = Gravity.CENTER
        // -2 is WRAP_CONTENT for the width and -1 is MATCH_PARENT for the height; the gravity
        // centers the text inside the frame.
        val lp = FrameLayout.LayoutParams(-2, -1)
        lp.gravity = Gravity.CENTER
        text.layoutParams = lp
        frame.addView(text)
        val holder = TextHolder(text, frame)
        holder.setOnClickListener(this)
        return holder
    }

    override fun getItemCount(): Int = texts.size

    override fun onBindViewHolder(holder: TextHolder, index: Int) {
        // Passes the raw Int stored in texts at this index.
        holder.onBindData(texts[index])
    }

    /**
     * Returns the index, not the value stored in texts.
     */
    override fun getPositionData(position: Int): Int {
        return position
    }

}
