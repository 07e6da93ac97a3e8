/*
 * Reads and deletes works, joining them to pictures. When a picture's recent work is deleted, the
 * next newest work of that picture takes its place; the Work delete override then removes the
 * work's preview and thumbnail files.
 */
package com.ixtafen.numbers.database.service

import android.database.Cursor
import com.ixtafen.numbers.bean.SimpleWork
import com.ixtafen.numbers.database.dao.WorkDao
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.model.Work
import com.ixtafen.numbers.notifier.deleteWorkById
import com.ixtafen.util.OptList
import java.io.File

class WorkService : BaseService<Work>() {
    override fun readEntity(cursor: Cursor, offset: Int): Work {
        return (mDao as WorkDao).readEntity(cursor, offset)
    }

    /**
     * Columns are read by position, so the select list's order must match the getLong/getString
     * indices below.
     */
    fun listSimpleWork(pictures: ArrayList<Picture>): ArrayList<SimpleWork> {
        val sql = "select _id,STATE,pic_id,last_update_time,THUMBNAIL,PREVIEW from t_work" +
                " order by last_update_time desc"
        return (mDao.database.rawQuery(sql, emptyArray())?.run {
            val list = OptList<SimpleWork>(count)
            val map = HashMap<Long, Picture>()
            while (moveToNext()) {
                val id = getLong(0)
                val state = getInt(1)
                val picId = getLong(2)
                val time = getLong(3)
                val thn = getString(4)
                val preview = getString(5)

                // Each picture is searched for once; later works with the same pic_id hit the map.
                var pic: Picture? = map[picId]
                if (pic == null) {
                    for (p in pictures) {
                        if (p.id == picId) {
                            pic = p
                            map[picId] = p
                            break
                        }
                    }
                }

                // Works whose picture isn't in the given list are dropped.
                if (pic != null) {
                    list += SimpleWork(
                            id,
                            state,
                            time,
                            thn,
                            preview,
                            pic
                    )
                }
            }
            close()
            return@run list
        } ?: OptList()) as ArrayList<SimpleWork>
    }

    /**
     * Deletes the picture's recent work. listWork is newest first, so with works A (recent,
     * newest) and B, other becomes B; with only A, other stays null and the recent fields are
     * cleared.
     */
    fun deleteWork(picture: Picture) {
        val id = picture.recentId ?: return
        val work = load(id) ?: return
        val list = listWork(picture)
        var other: Work? = null
        for (i in list.indices) {
            if (list[i].id != id) {
                other = list[i]
                break
            }
        }
        // The picture is repointed before the row is deleted and listeners are told.
        PictureService().updateRecentData(picture, other)
        delete(work)
        deleteWorkById(picture, id)
    }

    /**
     * Only when this work is the picture's recent one is the picture repointed to another work;
     * otherwise the work is just deleted and reported.
     */
    fun deleteWork(simpleWork: SimpleWork) {
        val wk = load(simpleWork.id) ?: return
        if (simpleWork.picture.recentId == wk.id) {
            val list = listWork(simpleWork.picture)
            var other: Work? = null
            for (i in list.indices) {
                if (list[i].id != wk.id) {
                    other = list[i]
                    break
                }
            }
            PictureService().updateRecentData(simpleWork.picture, other)
            delete(wk)
            com.ixtafen.numbers.notifier.deleteWork(simpleWork)
        } else {
            delete(wk)
            com.ixtafen.numbers.notifier.deleteWork(simpleWork)
        }
    }

    /**
     * Newest first, which the deleteWork methods rely on to pick the replacement.
     */
    fun listWork(picture: Picture): List<Work> {
        return mDao.queryBuilder()
                .where(WorkDao.Properties.PicId.eq(picture.id))
                .orderDesc(WorkDao.Properties.LastUpdateTime)
                .list()
    }

    override fun delete(entry: Work) {
        // File handles are taken before the row is deleted; files are removed right after the row
        // is gone.
        val preview = File(entry.preview)
        val thumbnail = File(entry.thumbnail)
        super.delete(entry)
        // Only the row delete has to succeed; failed file deletes are ignored.
        preview.delete()
        thumbnail.delete()
    }
}
