/*
 * Receives the result of one asynchronous translation. On success it stores the text in the
 * activity's hostTranslation and then asks the activity to show it. On failure it only logs the
 * error, quoting the description text currently in the binding.
 */
package com.priritro.android.event

import android.util.Log
import com.priritro.android.databinding.ContentEventDetailsBinding
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class DescriptionTranslationObserver internal constructor(
    private val binding: ContentEventDetailsBinding,
    private val activity: EventDetailsActivity
) : SingleObserver<String> {
    override fun onSubscribe(d: Disposable) {
        // Do nothing
    }

    override fun onSuccess(translation: String) {
        activity.hostTranslation = translation
        activity.showHostTranslation()
    }

    override fun onError(error: Throwable) {
        Log.e(EventDetailsActivity.TAG, "Google translation failed for: ${binding.userDescription.text}", error)
    }
}
