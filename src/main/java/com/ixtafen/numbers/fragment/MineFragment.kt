/*
 * Shows a tab bar over a ViewPager whose pages come from MineFragmentAdapter, and names the tabs
 * through TabLayoutMediator once the view exists.
 */
package com.ixtafen.numbers.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ixtafen.numbers.R
import com.ixtafen.numbers.databinding.FragmentMineBinding
import com.ixtafen.numbers.recycler.adapter.MineFragmentAdapter
import com.google.android.material.tabs.TabLayoutMediator

class MineFragment : Fragment() {

    private lateinit var mBinding: FragmentMineBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentMineBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a host activity the pager gets no adapter and no tabs are attached.
        val activity = this.activity?:return

        mBinding.viewPager.adapter = MineFragmentAdapter(activity)
        // Position 0 gets the my work title and every other position the collection title.
        TabLayoutMediator(mBinding.tabLayout, mBinding.viewPager) { tab, pos ->
            if (pos == 0){
                tab.setText(R.string.mine_my_work)
            }
            else{
                tab.setText(R.string.mine_collection)
            }
        }.attach()
    }
}
