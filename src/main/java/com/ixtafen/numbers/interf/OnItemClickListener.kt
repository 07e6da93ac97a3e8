/*
 * Fun interface, so a lambda fits; extra values follow data and position as varargs.
 */
package com.ixtafen.numbers.interf

fun interface OnItemClickListener<T> {
    fun onItemClick(data: T, position: Int, vararg args: Any?)
}
