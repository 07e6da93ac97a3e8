/*
 * Single no-argument callback that signals a dialog was confirmed.
 */
package com.ixtafen.numbers.interf

interface OnDialogConfirmedListener {
    fun OnDialogConfirmed()
}
