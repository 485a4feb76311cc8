/*
 * Supplies one RssDetailFragment page per FullRSS entry, in list order, and uses each entry's
 * category as its page title.
 */
package com.velrotor.reader.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.fragments.RssDetailFragment

class RssPagerAdapter(fm: FragmentManager, private val rssList: List<FullRSS>) : RegisteringFragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        return rssList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The position is not bounds-checked here; it is expected to lie within 0 until
        // getCount().
        val rss = rssList[position]
        return rss.category
    }

    override fun getItem(position: Int): Fragment {
        return RssDetailFragment.newInstance(rssList[position])
    }
}
