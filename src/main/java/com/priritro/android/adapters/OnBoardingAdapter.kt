/*
 * A ViewPager adapter with one page per string of onboarding_pages. instantiateItem inflates the
 * page, adds it to the container and returns the view itself as the key. isViewFromObject compares
 * that key by identity, and destroyItem removes it. The context must implement OnBoardingListener,
 * because the page's buttons call it.
 */
package com.priritro.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.priritro.android.R

/**
 * The onboarding pages: the introduction, then the page with the log-in and sign-up buttons, which
 * go to the context (an OnBoardingListener). With skipIntroduction only the last page is shown.
 */
class OnBoardingAdapter(private val context: Context, skipIntroduction: Boolean) : PagerAdapter() {

    interface OnBoardingListener {
        fun onSubscribeClicked()
        fun onLoginClicked()
    }

    /**
     * takeLast(1) keeps only the final string. Example: with 4 strings, skipping leaves 1 page,
     * and that page is also the last one, so it shows both buttons.
     */
    private val pages = context.resources.getStringArray(R.array.onboarding_pages)
        .let { if (skipIntroduction) it.takeLast(1) else it.toList() }

    override fun getCount() = pages.size

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(context).inflate(R.layout.item_onboarding_page, container, false)
        page.findViewById<TextView>(R.id.pageText).text = pages[position]
        // Example: with 4 pages, only position 3 shows the log-in and sign-up buttons.
        val last = position == pages.size - 1
        // The cast happens when each page is built, so a context that does not implement the
        // listener throws ClassCastException on the first page.
        val listener = context as OnBoardingListener
        page.findViewById<View>(R.id.loginButton).apply {
            visibility = if (last) View.VISIBLE else View.GONE
            setOnClickListener { listener.onLoginClicked() }
        }
        page.findViewById<View>(R.id.subscribeButton).apply {
            visibility = if (last) View.VISIBLE else View.GONE
            setOnClickListener { listener.onSubscribeClicked() }
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The item is the page view that instantiateItem returned.
        container.removeView(item as View)
    }
}
