/*
 * Base class for every debugger entry. It tracks nesting depth and a position, tags each bound
 * view with itself, and leaves view creation, binding and JSON output to subclasses.
 */
package com.ixtafen.debugger.item

import android.view.View
import android.view.ViewGroup
import org.json.JSONObject

abstract class Item(protected var onLongClick: ((View) -> Unit)?): View.OnLongClickListener {
    var deep: Int = 0
        set(value) {
            field = value
            // A group passes its new depth to its divider, and one level deeper to each child;
            // child groups repeat this in turn.
            if (this is Group) {
                dividerLine.deep = value
                forEach {
                    it.deep = value + 1
                }
            }
        }

    private var _pos = 0
    val pos: Int
        get() = _pos

    open fun setPos(pos: Int) {
        _pos = pos
    }

    abstract fun onCreateRecycledView(parent: ViewGroup): View

    protected abstract fun onBindView(view: View)

    fun onBindRecycledView(view: View) {
        // The tag lets click handlers ignore a recycled view that now shows another item.
        view.tag = this
        if (onLongClick != null) {
            view.setOnLongClickListener(this)
        }
        onBindView(view)
    }

    override fun onLongClick(v: View?): Boolean {
        val onLongClick = this.onLongClick
        if (v != null && v.tag == this && onLongClick != null) {
            onLongClick(v)
            return true
        }
        return false
    }

    abstract fun toJson(parent: JSONObject)
}
