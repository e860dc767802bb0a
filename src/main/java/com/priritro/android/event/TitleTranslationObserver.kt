/*
 * Receives one asynchronous translation result. On success it stores the text in the activity's
 * mealTranslation and asks the activity to show it. On failure it logs the error with the text
 * given to the constructor.
 */
package com.priritro.android.event

import android.util.Log
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class TitleTranslationObserver internal constructor(
    private val text: String,
    private val activity: EventDetailsActivity
) : SingleObserver<String> {
    override fun onSubscribe(d: Disposable) {
        // Do nothing
    }

    override fun onSuccess(translation: String) {
        activity.mealTranslation = translation
        activity.showMealTranslation()
    }

    override fun onError(error: Throwable) {
        Log.e(EventDetailsActivity.TAG, "Google translation failed for: $text", error)
    }
}
