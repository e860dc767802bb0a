/*
 * Holds one page of reviews with its offset, size and total.
 */
package com.priritro.android.models

class ReviewsResponse(
        val reviews: List<Review>? = null,
        val offset: Int = 0,
        val size: Int = 0,
        val total: Int = 0)
