/*
 * Keeps the app's shared observable lists of pictures and works in step with the database.
 * initList loads everything through PictureService and WorkService, splits pictures by type into
 * PICTURE_ARRAY, builds the interleaved EXPLORES feed and the COLLECTIONS list. The add, update
 * and delete functions then patch those shared lists in place when one work or picture changes, so
 * initList must run before them. When asked to check for new pictures, at most one picture per
 * type is promoted to today, either from the database or by downloading its file on a background
 * thread and posting the insert through MemoryHandler.
 */
package com.ixtafen.numbers.notifier

import com.ixtafen.img_loader.thread.ThreadPoolHelper
import com.ixtafen.notifier.NotifyList
import com.ixtafen.numbers.App
import com.ixtafen.numbers.bean.SimpleWork
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.model.Work
import com.ixtafen.numbers.database.service.PictureService
import com.ixtafen.numbers.database.service.WorkService
import com.ixtafen.util.DateUtil
import com.ixtafen.util.HttpUtil
import com.ixtafen.util.MemoryHandler
import java.io.File

val PICTURES = NotifyList<Picture>()
val WORKS = NotifyList<SimpleWork>()
/**
 * The order of TYPES fixes the index of each type in PICTURE_ARRAY and WORK_ARRAY and the order in
 * which types are interleaved in EXPLORES.
 */
val TYPES = intArrayOf(Picture.TYPE_COLOR_BY_NUMBER, Picture.TYPE_DOT_TO_DOT, Picture.TYPE_POLY_ART)
val PICTURE_ARRAY = Array(TYPES.size) { NotifyList<Picture>() }
val WORK_ARRAY = Array(TYPES.size) { NotifyList<SimpleWork>() }
val COLLECTIONS = NotifyList<Picture>()
val EXPLORES = NotifyList<Picture>()

/**
 * Clearing comes first because the lists are filled with appends; EXPLORES is filled inside
 * sortByType, so it must already be empty then, while PICTURE_ARRAY entries are replaced rather
 * than cleared.
 */
fun initList(checkNew: Boolean = false) {
    PICTURES.clear()
    WORKS.clear()
    COLLECTIONS.clear()
    EXPLORES.clear()
    val pictures = PictureService().list()
    val works = WorkService().listSimpleWork(pictures)
    sortByType(pictures, checkNew)
    PICTURES += pictures
    WORKS += works
    COLLECTIONS += getCollections(pictures)
}

/**
 * Replaces the picture with the same id in its type list, COLLECTIONS and EXPLORES, then puts a
 * new SimpleWork at the top of WORKS; if the type is unknown or no picture has that id, the work
 * is not added at all.
 */
fun addWork(work: Work, picture: Picture) {
    val works = getWorkNotifier(picture.type) ?: return
    val pics = getPicNotifier(picture.type) ?: return
    pics@for (pic in pics) {
        if (pic.id != picture.id) continue
        pics[pics.indexOf(pic)] = picture

        // The old instance pic is used for these lookups, since those lists still hold it rather
        // than the new picture.
        val oChangeIndex = COLLECTIONS.indexOf(pic)
        if (oChangeIndex >= 0) {
            COLLECTIONS[oChangeIndex] = picture
        }
        val eChangeIndex = EXPLORES.indexOf(pic)
        if (eChangeIndex >= 0) {
            EXPLORES[eChangeIndex] = picture
        }
        // work.id!! throws if the work has no id yet, so it must be saved before this call.
        works.add(0, SimpleWork(work.id!!, work.state, work.lastUpdateTime, work.thumbnail, work.preview, picture))
        break
    }
}

/**
 * Finds the work by id, swaps its old picture for the new one in every list that holds it, then
 * stores a fresh SimpleWork at position 0, so the most recently updated work is listed first.
 */
fun updateWork(work: Work, picture: Picture) {
    val works = getWorkNotifier(picture.type) ?: return
    val pics = getPicNotifier(picture.type) ?: return

    work@for (wk in works) {
        if (wk.id != work.getId()) continue
        val index = works.indexOf(wk)
        // The picture held by the old SimpleWork is used for lookups because the new instance may
        // not be in the lists yet.
        val p = wk.picture
        val pi = pics.indexOf(p)
        if (pi >= 0) {
            pics[pi] = picture
        }
        val oi = COLLECTIONS.indexOf(p)
        if (oi >= 0) {
            COLLECTIONS[oi] = picture
        }
        val ei = EXPLORES.indexOf(p)
        if (ei >= 0) {
            EXPLORES[ei] = picture
        }
        if (index >= 0) {
            val w = SimpleWork(work.getId()!!, work.state, work.lastUpdateTime, work.thumbnail, work.preview, picture)
            if (index == 0) {
                works[0] = w
            } else {
                works.move(index, 0, w)
            }
        }
        break
    }
}

/**
 * Removes by equality; does nothing when the work is not present.
 */
fun deleteWork(simpleWork: SimpleWork) {
    val works = getWorkNotifier(simpleWork.picture.type) ?: return
    val oIndex = works.indexOf(simpleWork)
    if (oIndex >= 0) {
        works.removeAt(oIndex)
    }
}

/**
 * The picture is used only to pick the list; the first work whose id matches wid is removed.
 */
fun deleteWorkById(picture: Picture, wid:Long) {
    val works = getWorkNotifier(picture.type) ?: return
    for (i in 0 until works.size) {
        val w = works[i]
        if (w.id == wid) {
            works.removeAt(i)
            // Breaking right after removal matters because the loop range was fixed at the old
            // size, so continuing would read past the shortened list.
            break
        }
    }
}

/**
 * Replaces the picture where present and syncs COLLECTIONS with isCollected: a newly collected
 * picture goes to the front, an uncollected one is removed.
 */
fun updatePicture(picture: Picture) {
    val pics = getPicNotifier(picture.type) ?: return
    val pIndex = pics.indexOf(picture)
    if (pIndex >= 0) {
        pics[pIndex] = picture
    }
    val eIndex = EXPLORES.indexOf(picture)
    if (eIndex >= 0) {
        EXPLORES[eIndex] = picture
    }
    val oIndex = COLLECTIONS.indexOf(picture)
    if (picture.isCollected) {
        if (oIndex < 0) {
            COLLECTIONS.add(0, picture)
        } else {
            COLLECTIONS[oIndex] = picture
        }
    } else if (oIndex >= 0) {
        COLLECTIONS.removeAt(oIndex)
    }
}

// All picture types share a single work list.
private fun getWorkNotifier(type: Int): NotifyList<SimpleWork>? {
    return WORKS
}

/**
 * A type not in TYPES gives null, which makes callers return early.
 */
private fun getPicNotifier(type: Int): NotifyList<Picture>? {
    val index = TYPES.indexOf(type)
    return if (index != -1) PICTURE_ARRAY[index] else null
}

/**
 * Buckets pictures by type in input order, lets checkList prepend a new picture when checkNew is
 * set, stores each bucket in PICTURE_ARRAY and appends the result to EXPLORES.
 */
private fun sortByType(pictures: ArrayList<Picture>, checkNew: Boolean) {
    val typeArr = Array(TYPES.size){ NotifyList<Picture>() }
    pictures.forEach {
        val index = TYPES.indexOf(it.type)
        if (index != -1) {
            typeArr[index].add(it)
        }
    }

    var size = 0
    for (i in TYPES.indices) {
        typeArr[i] = if (checkNew) checkList(typeArr[i], TYPES[i]) else typeArr[i]
        PICTURE_ARRAY[i] = typeArr[i]
        size = maxOf(size, typeArr[i].size)
    }

    // Interleave the types row by row: unseen pictures first, then showed, then opened.
    val list = ArrayList<Picture>(pictures.size + TYPES.size)
    val showed = ArrayList<Picture>()
    val opened = ArrayList<Picture>()
    // Example: buckets [a0,a1], [b0], [c0,c1,c2] with nothing showed or opened give
    // a0,b0,c0,a1,c1,c2; opened wins over showed when both flags are set.
    for (i in 0 until size) {
        TYPES.indices.forEach {
            if (i < typeArr[it].size) {
                val pic = typeArr[it][i]
                if (pic.isOpened) {
                    opened += pic
                } else if (pic.isShowed) {
                    showed += pic
                } else {
                    list += pic
                }
            }
        }
    }
    EXPLORES += list
    EXPLORES += showed
    EXPLORES += opened
}

/**
 * Marks the card at pos as showed and saves it once; a later rebuild then places it after unseen
 * cards. Positions at or past the end are ignored.
 */
fun showedCard(pos: Int) {
    if (pos < EXPLORES.size) {
        val piture = EXPLORES[pos]
        if (!piture.isShowed) {
            piture.setShowed()
            PictureService().update(piture)
        }
    }
}

/**
 * Acts only when the first picture's visibleDate is not today. With no new picture in the database
 * the lowest unopened one is recycled to the front; a new picture with data present is prepended;
 * otherwise its download starts and the list is returned without it. Empty lists come back
 * unchanged.
 */
private fun checkList(list: NotifyList<Picture>, type: Int): NotifyList<Picture> {
    if (list.isNotEmpty()) {
        val pic = list.first()
        val day = DateUtil.getTodayNum(App.instance)
        if (pic.visibleDate != day) {
            val np = PictureService().findNewPic(type)
            if (np == null) {
                for (i in list.size - 1 downTo 0) {
                    if (!list[i].isOpened) {
                        val a = list.removeAt(i)
                        a.visibleDate = day
                        PictureService().update(a)
                        list.add(0, a)
                        break
                    }
                }
            } else {
                if (np.isInner||np.isLoadedData) {
                    np.visibleDate = DateUtil.getTodayNum(App.instance)
                    np.setVisible()
                    PictureService().update(np)
                    list.add(0, np)
                } else {
                    loadNewPicture(np)
                }

            }
        }
    }
    return list
}

/**
 * Runs on ThreadPoolHelper; picks name, directory and file by type, for example dot-to-dot number
 * 12 gives dot2dot_12.svg in dot2dot. Unknown types stop without work.
 */
fun loadNewPicture(picture: Picture) {
    ThreadPoolHelper.executeTask {
        var name: String
        var fileName: String
        var dir: String
        when (picture.type) {
            Picture.TYPE_COLOR_BY_NUMBER -> {
                name = "color_by_number"
                fileName = "color_by_number_${picture.number}.png"
                dir = "color_by_number"
            }
            Picture.TYPE_DOT_TO_DOT -> {
                name = "dot2dot"
                fileName = "dot2dot_${picture.number}.svg"
                dir = "dot2dot"
            }
            Picture.TYPE_POLY_ART -> {
                name = "poly_art"
                fileName = "poly_art_${picture.number}.svg"
                dir = "poly_art"
            }
            else -> return@executeTask
        }

        var path = App.instance.getFilesDir().getAbsolutePath()
        val prefix = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/resources%2F" + name + "%2F"
        val suffix= "?alt=media"
        path = path!! + File.separator + dir
        var file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        path = file.absolutePath + File.separator + fileName
        // Downloading under a .temp name keeps a partial file off the final path; only a
        // successful download is renamed and recorded.
        val temp = File("$path.temp")

        if (HttpUtil.getFile(prefix + fileName + suffix, temp, App.instance)) {
            temp.renameTo(File(path))
            picture.path = path
            picture.visibleDate = DateUtil.getTodayNum(App.instance)
            picture.setVisible()
            picture.setLoadedData()
            PictureService().update(picture)
            val pics = getPicNotifier(picture.type) ?: return@executeTask
            // The contains check keeps a picture already in the list from being inserted twice.
            if (!pics.contains(picture)) {
                MemoryHandler.post {
                    pics.add(0, picture)
                    EXPLORES.add(0, picture)
                }
            }
        }
    }
}

/**
 * Buckets works by their picture's type into WORK_ARRAY, keeping input order.
 */
private fun sortWorksByType(works: ArrayList<SimpleWork>) {
    val typeArr = Array(PICTURE_ARRAY.size) { NotifyList<SimpleWork>() }
    works.forEach {
        val index = TYPES.indexOf(it.picture.type)
        if (index != -1) {
            typeArr[index].add(it)
        }
    }

    for (i in TYPES.indices) {
        WORK_ARRAY[i] = typeArr[i]
    }
}

/**
 * Returns collected pictures with the newest collectionTime first.
 */
private fun getCollections(pictures: ArrayList<Picture>): ArrayList<Picture> {
    val list = ArrayList<Picture>()
    pictures.forEach {
        if (it.isCollected) {
            list.add(it)
        }
    }
    try {
        list.sortWith(Comparator { o1, o2 ->
            o2.collectionTime.compareTo(o1.collectionTime)
        })
    } catch (e: Exception) {
    }
    return list
}
