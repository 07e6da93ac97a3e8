package com.zaldelia.utils.time

/**
 * countTime lets a listener derive the elapsed part: 10000 total with 4000 left gives 6000.
 */
interface TimeListener {
    /**
     * @param countTime the whole count-down length
     * @param millisUntilFinished what is left of it
     */
    fun onTimeChange(countTime: Long, millisUntilFinished: Long)

    fun onTimeFinish()
}
