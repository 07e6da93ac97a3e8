/*
 * Gives a ViewPager2 exactly two fragment pages. Position 0 is the works page and every other
 * position is the collection page.
 */
package com.ixtafen.numbers.recycler.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ixtafen.numbers.fragment.CollectionFragment
import com.ixtafen.numbers.fragment.WorksFragment

class MineFragmentAdapter(fragmentActivity: FragmentActivity): FragmentStateAdapter(fragmentActivity)  {
    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        // Anything other than 0 falls through to the collection page, which only position 1 can
        // reach while the count is 2.
        val fragment = if (position == 0) {
            WorksFragment()
        } else {
            CollectionFragment()
        }
        return fragment
    }

}
