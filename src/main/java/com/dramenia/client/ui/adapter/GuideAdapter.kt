/*
 * The caller builds the page views. instantiateItem adds the stored view to the pager and
 * destroyItem removes it, so each view is its own page key.
 */
package com.dramenia.client.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of the onboarding guide: one ready-made view per page.
 */
class GuideAdapter : PagerAdapter() {
    private var pages: List<View> = ArrayList()

    /**
     * The caller's list is kept rather than copied, so later changes to it need another setData.
     */
    fun setData(list: List<View>) {
        pages = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A view can have only one parent, so a page view must not already sit in another
        // container.
        val page = pages[position]
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
