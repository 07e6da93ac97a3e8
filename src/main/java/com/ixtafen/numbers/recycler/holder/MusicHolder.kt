/*
 * Shows a Music entry's drawable and marks entries that are not enabled with the ad tag; INVISIBLE
 * keeps the tag's space when it is hidden.
 */
package com.ixtafen.numbers.recycler.holder

import android.view.View
import com.ixtafen.numbers.R
import com.ixtafen.numbers.databinding.ItemMusicBinding
import com.ixtafen.numbers.enums.Music

class MusicHolder(val binding: ItemMusicBinding) : BaseHolder<Music>(binding.root) {
    init {
        binding.root.setTag(R.id.holder_tag, this)
    }

    override fun onBindData(data: Music, vararg args: Any?) {
        binding.adTag.visibility = if (data.enable) View.INVISIBLE else View.VISIBLE
        binding.pic.setImageResource(data.drawable)
    }

}
