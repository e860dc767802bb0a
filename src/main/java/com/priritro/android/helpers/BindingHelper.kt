/*
 * Binds user texts so that empty values hide their views, long descriptions collapse behind a
 * toggle, and missing ratings show as zero.
 */
package com.priritro.android.helpers

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.priritro.android.user.UserLight

/**
 * Binds the user texts shared by the event details and host profile screens.
 */
object BindingHelper {
    /** A long text cut to a few lines, with a "see more" view that shows it all. */
    @JvmStatic
    fun bindDescription(text: String?, view: TextView, seeMore: View) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The line limit set before the first tap is kept, so each tap switches between that limit
        // and no limit.
        val cut = view.maxLines
        // Whether "see more" shows depends only on length: it shows for text above 200 characters,
        // however many lines the text fills.
        seeMore.visibility = if (text != null && text.length > SHORT_TEXT_LENGTH) View.VISIBLE else View.GONE
        seeMore.setOnClickListener {
            view.maxLines = if (view.maxLines == Int.MAX_VALUE) cut else Int.MAX_VALUE
        }
    }

    /** An info line, hidden when it has no value. */
    @JvmStatic
    fun bindText(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** The user's average rating and the count of reviews. */
    @JvmStatic
    fun bindRating(user: UserLight, ratingBar: RatingBar, count: TextView) {
        // A user without a rating shows an empty bar and "(0)".
        ratingBar.rating = user.rating?.average ?: 0f
        count.text = "(${user.rating?.count ?: 0})"
    }

    private const val SHORT_TEXT_LENGTH = 200
}
