/*
 * Splits RSS items into pager pages, each page a RssContentFragment over one list. The init block
 * fills titles and rssData in step, so index i of both describes page i. Items are grouped by
 * category only when isCategorized holds; otherwise all items go on a single page.
 */
package com.velrotor.reader.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.adapters.RegisteringSupportFragmentPagerAdapter
import com.velrotor.reader.base.model.FullRSS

class RssFragmentAdapter(supportFragmentManager: FragmentManager, rssItems: List<FullRSS>?, private val categories: List<String>?) : RegisteringSupportFragmentPagerAdapter(supportFragmentManager) {

    private val titles: MutableList<String> = ArrayList()
    private val rssData: MutableList<List<FullRSS>> = ArrayList()

    override fun getCount() = rssData.size

    override fun getPageTitle(position: Int): CharSequence? {
        val title: String = titles[position]
        return if (!isCategorized()) {
            Application.getAppContext().getString(R.string.rss_title)
        } else title
    }

    override fun getItem(position: Int): Fragment {
        return RssContentFragment.newInstance(rssData[position])
    }

    /**
     * Runs after the list initializers above; null or empty rssItems leave zero pages.
     */
    init {
        if (!rssItems.isNullOrEmpty()) {
            if (isCategorized()) {
                // isCategorized has already checked categories for null.
                groupByCategory(rssItems, categories!!)
            } else {
                titles.add("")
                rssData.add(rssItems)
            }
        }
    }

    private fun groupByCategory(items: List<FullRSS>, categories: List<String>) {
        // Pages follow the order of categories and skip empty ones. For example, categories [A, B,
        // C] with item categories A, C, A give page A with two items and page C with one. Items
        // whose category is not listed appear on no page.
        categories.forEach { category ->
            val matchingItems: MutableList<FullRSS> = ArrayList()
            for (item in items) {
                if (category == item.category) {
                    matchingItems.add(item)
                }
            }
            if (matchingItems.isNotEmpty()) {
                titles.add(category)
                rssData.add(matchingItems)
            }
        }
    }

    /**
     * Needs the resource flag and at least two categories; a single category falls back to one
     * page titled from the rss_title string.
     */
    private fun isCategorized() = Application.getVolatileResources()
            .getBoolean(R.bool.rss_use_categories) && categories != null && categories.size > 1
}
