/*
 * Collects reviews page by page: addReviews appends them and refreshes the whole list. Each bound
 * card shows the author's first name, the date, the score, and either the body or its translation,
 * limited to maxLines. A tap opens ReviewDetailActivity with the review and the translation flag,
 * so the detail shows the same text as the card.
 */
package com.priritro.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.activities.ReviewDetailActivity
import com.priritro.android.models.Review

/** Reviews as cards: author, date, rating and text (its translation when asked), cut to maxLines; a tap opens the whole review. */
class ReviewsAdapter(private val maxLines: Int) : RecyclerView.Adapter<ReviewsAdapter.Holder>() {
    /**
     * Grows only by appending through addReviews; the adapter itself never clears it.
     */
    val reviews: MutableList<Review> = ArrayList()
    private var hasMore = false

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** Adds a page of reviews; hasMore tells whether more are to come. */
    fun addReviews(reviews: List<Review>?, hasMore: Boolean) {
        /**
         * A null page adds nothing, but hasMore is still updated and the list still refreshes.
         */
        reviews?.let { this.reviews.addAll(it) }
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    override fun getItemCount() = reviews.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_review, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val review = reviews[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.reviewAuthor).text = review.user?.firstname
        view.findViewById<TextView>(R.id.reviewDate).text = review.getDateString(view.context)
        view.findViewById<RatingBar>(R.id.reviewRating).rating = review.score
        view.findViewById<TextView>(R.id.reviewBody).apply {
            // displayTranslation chooses which text the card shows.
            text = if (review.displayTranslation) review.translatedBody else review.body
            // The qualified this is needed because inside apply, maxLines means the TextView's own
            // property.
            maxLines = this@ReviewsAdapter.maxLines
        }
        view.setOnClickListener {
            // Passes displayTranslation so the detail screen opens on the same version of the
            // text.
            it.context.startActivity(ReviewDetailActivity.createIntent(it.context, review, review.displayTranslation))
        }
    }
}
