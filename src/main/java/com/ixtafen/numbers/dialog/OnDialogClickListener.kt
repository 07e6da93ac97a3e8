/*
 * Callback through which dialogs report a button choice as one of these integer codes, with extra
 * data such as the chosen Music passed in args.
 */
package com.ixtafen.numbers.dialog

interface OnDialogClickListener {
    companion object{
        const val CLOSE = 0
        const val PREMIUM = 1
        const val AD_BUCKET = 2
        const val AD_BOMB = 3
        const val AD_TIP = 4
        const val CONTINUE_DELETE = 5
        const val CONTINUE_NEW = 6
        const val CONTINUE_WORK = 7
        const val CONTINUE_SHARE = 8
        const val CHOOSE_VIDEO = 9
        const val CHOOSE_IMAGE = 10
        const val AD_MUSIC = 11
        const val RATE = 12
        const val FEEDBACK = 13
    }

    /**
     * The caller shown here ignores the Boolean result.
     */
    fun onDialogClick(which: Int, vararg args: Any?): Boolean
}
