/*
 * Base for greenDAO-backed services: the subclass's type argument picks the DAO from the app's
 * session, and the subclass supplies the cursor-to-entity mapping. Raw SQL helpers run queries
 * through that mapping and close their cursors, while load, update, insert and delete go straight
 * to the DAO.
 */
package com.ixtafen.numbers.database.service

import android.database.Cursor
import com.ixtafen.numbers.App
import com.ixtafen.util.OptList
import java.lang.reflect.ParameterizedType
import org.greenrobot.greendao.AbstractDao

abstract class BaseService<T> {
    /**
     * tClass is a computed getter, not a field, so using it here before its declaration still
     * works.
     */
    protected val mDao = App.instance.mDaoSession.getDao(tClass) as AbstractDao<T, Long>

    fun load(key: Long) = mDao.load(key)

    /**
     * Only the first row is mapped; no rows or a null cursor give null.
     */
    fun readEntity(sql: String, vararg args: String) = mDao.database.rawQuery(sql, args)?.run {
        val t = if (moveToNext()) {
            readEntity(this, 0)
        } else {
            null
        }
        close()
        return@run t
    }

    protected abstract fun readEntity(cursor: Cursor, offset: Int): T

    fun update(entry: T) = mDao.update(entry)

    fun insert(entry: T) = mDao.insertOrReplace(entry)

    fun insertInTx(entities: Iterable<T>) = mDao.insertInTx(entities)

    open fun delete(entry: T) = mDao.delete(entry)

    open fun deleteById(id: Long) = mDao.deleteByKey(id)

    /**
     * Sized from the cursor's row count; null entities are skipped, and a null cursor yields an
     * empty list.
     */
    protected fun list(sql: String, vararg args: String) = mDao.database.rawQuery(sql, args)?.run {
        val list = OptList<T>(count)
        while (moveToNext()) {
            val t = readEntity(this, 0)
            if (t != null) {
                list.add(t)
            }
        }
        close()
        return@run list
    } ?: OptList()

    // Entity class taken from the subclass's type argument
    private val tClass: Class<T>
        get() {
            // Reads the immediate superclass, so only a class that extends BaseService directly
            // with a concrete type argument resolves here.
            val superclass = javaClass.genericSuperclass as ParameterizedType
            return superclass.actualTypeArguments[0] as Class<T>
        }

    /**
     * Builds SQL insert statements, one line per row, with column i matched to the DAO's property
     * i. A row (5, "a", null) becomes: insert into T values( 5,"a",null );
     */
    fun exportCSV(): String {
        val cursor = mDao.database.rawQuery("select * from ${mDao.tablename}", emptyArray())
        val sb = StringBuilder()
        while (cursor.moveToNext()) {
            val properties = mDao.properties

            sb.append("insert into ${mDao.tablename} values( ")
            for (i in properties.indices) {
                if (i == 0) {
                    // Column 0 is always written as a long key.
                    sb.append(cursor.getLong(i))
                    continue
                }
                sb.append(',')
                if (cursor.isNull(i)) {
                    sb.append("null")
                    continue
                }
                val property = properties[i]
                when {
                    property.type == Int::class.java
                            || property.type == Int::class.javaPrimitiveType -> {
                        sb.append(cursor.getInt(i))
                    }
                    property.type == String::class.java -> {
                        sb.append('"')
                        sb.append(cursor.getString(i))
                        sb.append('"')
                    }
                    property.type == Long::class.javaPrimitiveType
                            || property.type == Long::class.java
                            || property.type.simpleName.equals("Long", true) -> {
                        sb.append(cursor.getLong(i))
                    }
                    else -> sb.append("null")
                }
            }
            sb.append(" );").append("\n")
        }
        cursor.close()
        return sb.toString()
    }
}
