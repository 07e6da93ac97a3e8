/*
 * Passes the given context to ScreenUtils.init when constructed.
 */
package com.ixtafen.poly

import android.content.Context
import com.zaldelia.utils.ScreenUtils

class PolyApplication(context: Context) {

    init {
        ScreenUtils.init(context)
    }

}
