/*
 * Queries the picture table by its state bit flags, type and number, and keeps a picture's pointer
 * to its most recent work in step with the database and the app's notifier.
 */
package com.ixtafen.numbers.database.service

import android.database.Cursor
import com.ixtafen.numbers.database.dao.PictureDao
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.model.Work
import com.ixtafen.numbers.notifier.updatePicture
import java.util.ArrayList

class PictureService : BaseService<Picture>() {
    override fun readEntity(cursor: Cursor, offset: Int): Picture {
        return (mDao as PictureDao).readEntity(cursor, offset)
    }

    /**
     * Visible pictures, newest visible_date first.
     */
    fun list(): ArrayList<Picture> {
        var sql = "state & ${Picture.VISIBLE}=${Picture.VISIBLE}"
        sql = "select * from t_picture where $sql order by visible_date desc"
        return list(sql) as ArrayList<Picture>
    }

    /**
     * The oldest not-yet-visible picture of this type, or null when none is left.
     */
    fun findNewPic(type: Int): Picture? {
        val sql1 = "state & ${Picture.VISIBLE} != ${Picture.VISIBLE}"
        val sql2 = "type = $type"
        val sql3 = "visible_date limit 1"
        val sql = "select * from t_picture where $sql1 and $sql2 order by $sql3"
        return readEntity(sql)
    }

    /**
     * Highest number among pictures of this type; 0 when the type has none or the query returns no
     * cursor.
     */
    fun getMaxNum(type: Int): Int {
        val sql1 = "type = $type"
        val sql = "select number from t_picture where $sql1 order by number desc limit 1"

        return mDao.database.rawQuery(sql, emptyArray())?.run {
            val num = if(moveToNext()) {
                getInt(0)
            } else 0
            close()
            return@run num
        } ?: 0
    }

    /**
     * A null work clears all three recent fields. The row is saved before listeners are told.
     */
    fun updateRecentData(picture: Picture, work: Work?) {
        picture.recentId = work?.id
        picture.recentThn = work?.thumbnail
        picture.recentPreview = work?.preview
        update(picture)
        updatePicture(picture)
    }
}
