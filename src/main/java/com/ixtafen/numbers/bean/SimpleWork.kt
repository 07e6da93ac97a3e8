/*
 * Holds a light work row joined to its picture, used to list works without loading full Work
 * entities.
 */
package com.ixtafen.numbers.bean

import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.model.Work

data class SimpleWork(
        val id: Long,
        val state: Int,
        val lastUpdateTime: Long,
        val thumbnail: String,
        val preview: String,
        val picture: Picture) {

    /**
     * FINISHED is a bit within state, so other bits set alongside it don't change the result.
     */
    val isFinished: Boolean
        get() = state and Work.FINISHED == Work.FINISHED
}
