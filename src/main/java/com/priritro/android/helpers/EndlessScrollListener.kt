/*
 * Calls onLoadMore at most once until the owner calls setLoading(false), and never after
 * setHasMore(false). Lists without a LinearLayoutManager never load more.
 */
package com.priritro.android.helpers

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when a list scrolls to within threshold items of its end, once at a
 * time and while more are to come.
 */
abstract class EndlessScrollListener(private val threshold: Int) : RecyclerView.OnScrollListener() {
    private var loading = false
    private var hasMore = true

    abstract fun onLoadMore()

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // With threshold 5 and 20 items, the call comes once the last visible position reaches 14;
        // it can fire on a scroll in either direction.
        if (!loading && hasMore && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1 - threshold) {
            loading = true
            onLoadMore()
        }
    }
}
