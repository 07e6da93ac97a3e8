/*
 * A named container of items that can be folded. It reads as a List<Item>, and its own add and set
 * methods make each child one level deeper than the group. Its JSON form is an object of the
 * children's entries, stored under the title. It equals any Group with the same title and also the
 * title string itself, which is how contains(String) finds a sub-group by name. It carries a
 * divider line, and its adapter defaults to a SimpleGroupAdapter built over the group.
 */
package com.ixtafen.debugger.item

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.debugger.recycler.SimpleGroupAdapter
import org.json.JSONObject

class Group(
    var title: String,
    expand: Boolean = false,
    val disallowFolding: Boolean = false,
    adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
) : Item(null), List<Item> {
    override fun onCreateRecycledView(parent: ViewGroup): View {
        // The group itself is drawn as an empty View.
        return View(parent.context)
    }

    override fun onBindView(view: View) = Unit
    /**
     * With disallowFolding the group starts expanded, and the setter keeps it that way.
     */
    var expand: Boolean = disallowFolding || expand
        set(value) {
            if (!disallowFolding) {
                field = value
            }
        }
    val dividerLine = DividerLine()
    private val list = ArrayList<Item>()
    @Suppress("UNCHECKED_CAST")
    val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> =
        adapter ?: SimpleGroupAdapter(this) as RecyclerView.Adapter<RecyclerView.ViewHolder>

    override val size: Int get() = list.size

    override fun contains(element: Item): Boolean {
        return list.contains(element)
    }

    fun contains(element: String): Boolean {
        // Only Group items can match a string, through the equals method below.
        return list.any { it.equals(element) }
    }

    override fun containsAll(elements: Collection<Item>): Boolean {
        return list.containsAll(elements)
    }

    override fun get(index: Int): Item {
        return list[index]
    }

    fun add(value: Item): Boolean {
        // Children of a top-level group (deep 0) get deep 1; the Item setter passes the change on
        // into sub-groups.
        value.deep = deep + 1
        return list.add(value)
    }

    override fun indexOf(element: Item): Int {
        return list.indexOf(element)
    }

    override fun isEmpty(): Boolean {
        return list.isEmpty()
    }

    override fun iterator(): Iterator<Item> {
        return list.iterator()
    }

    override fun lastIndexOf(element: Item): Int {
        return list.lastIndexOf(element)
    }

    override fun toJson(parent: JSONObject) {
        val group = JSONObject()
        list.forEach {
            it.toJson(group)
        }
        // JSONObject.put overwrites, so a sibling with the same title replaces the earlier entry.
        parent.put(title, group)
    }

    // A group equals another group with the same title, or the title string itself
    override fun equals(other: Any?): Boolean {
        return if (other is String) other == title else other is Group && title == other.title
    }

    operator fun set(index: Int, value: Item) {
        value.deep = deep + 1
        list[index] = value
    }

    fun add(index: Int, value: Item) {
        value.deep = deep + 1
        return list.add(index, value)
    }

    override fun listIterator(): ListIterator<Item> {
        return list.listIterator()
    }

    override fun listIterator(index: Int): ListIterator<Item> {
        return list.listIterator(index)
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<Item> {
        return list.subList(fromIndex, toIndex)
    }

}
