/*
 * Shows the countdown held in TimerHelper.Seconds2NextDay; binding ignores the Picture and just
 * redraws, and each onTimeChange redraws again. Clicks go through the mask view, which also
 * carries the holder tag.
 */
package com.ixtafen.numbers.recycler.holder

import android.view.View
import android.widget.TextView
import com.ixtafen.numbers.R
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.helper.TimerHelper

class TimerHolder(itemView: View) : BaseHolder<Picture>(itemView), TimerHelper.TimeListener {

    /**
     * One StringBuilder is reused for every redraw and cleared first.
     */
    private val builder = StringBuilder()

    private val maskView: View = itemView.findViewById(R.id.mask)!!
    private val timerText: TextView = itemView.findViewById(R.id.timer)!!

    init {
        maskView.setTag(R.id.holder_tag, this)
    }

    override fun onBindData(data: Picture, vararg args: Any?) {
        onUpdateSecond()
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        maskView.setOnClickListener(listener)
    }

    override fun onTimeChange() {
        onUpdateSecond()
    }

    // Shows the time left until the next day as HH:mm:ss
    private fun onUpdateSecond() {
        // For 3725 seconds: 3725/3600 is 1 hour, 3725%3600/60 is 2 minutes, 3725%60 is 5 seconds,
        // giving "01:02:05".
        val hours = TimerHelper.Seconds2NextDay / 3600
        val minute = TimerHelper.Seconds2NextDay % 3600 / 60
        val second = TimerHelper.Seconds2NextDay % 60
        builder.clear()
        if (hours < 10) builder.append('0')
        builder.append(hours).append(':')
        if (minute < 10) builder.append('0')
        builder.append(minute).append(':')
        if (second < 10) builder.append('0')
        builder.append(second)
        timerText.text = builder.toString()
    }

}
