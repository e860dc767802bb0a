/*
 * Reads the card fields and has Stripe create a payment method with the publishable key from the
 * app's init data, then posts its id through PaymentMethodService.attach. Only when the attach
 * answers does the listener receive the app's PaymentMethod and the dialog close. Any Stripe or
 * API error is written into the dialog instead.
 */
package com.priritro.android.payment.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.priritro.android.PriritroApplication
import com.priritro.android.R
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentMethodCreateParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Card entry: the card becomes a Stripe payment method, which the API attaches to the user; the
 * attached card goes to the listener.
 */
class AddCardDialogs : DialogFragment() {

    interface OnPaymentMethodAddedListener {
        fun onPaymentMethodAdded(paymentMethod: PaymentMethod)
    }

    /**
     * Set only by show(). Without it an attached card is not reported, but the dialog still
     * closes.
     */
    private var listener: OnPaymentMethodAddedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_add_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.cancelButton).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.addButton).setOnClickListener { addCard(view) }
    }

    private fun addCard(view: View) {
        fun field(id: Int) = view.findViewById<EditText>(id).text.toString().trim()
        // The expiry is read as MM/YY, so "04/27" gives month 4 and year 2027. Without a slash the
        // year is 2000, and an unreadable month is 0.
        val expiry = field(R.id.cardExpiry).split("/")
        val card = PaymentMethodCreateParams.Card(field(R.id.cardNumber), expiry[0].toIntOrNull() ?: 0,
            2000 + (expiry.getOrNull(1)?.toIntOrNull() ?: 0), field(R.id.cardCvc))
        // Null when the application has no init data or that data has no third-party ids.
        val key = PriritroApplication.instance.getInit()?.thirdPartyIds?.stripePublishableKey
        Stripe(requireContext(), key).createPaymentMethod(PaymentMethodCreateParams.create(card),
            object : ApiResultCallback<com.stripe.android.model.PaymentMethod> {
                override fun onSuccess(result: com.stripe.android.model.PaymentMethod) {
                    // Stripe's payment method is used only for its id; the API's answer carries
                    // the app's PaymentMethod.
                    PaymentMethodService().attach(result.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ attached ->
                            attached.paymentMethod?.let { listener?.onPaymentMethodAdded(it) }
                            dismiss()
                        }, { error -> showError(view, error.message) })
                }

                // The message of Stripe's exception is shown as it is.
                override fun onError(e: Exception) = showError(view, e.message)
            })
    }

    private fun showError(view: View, message: String?) {
        view.findViewById<TextView>(R.id.cardError).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    companion object {
        const val TAG = "AddCardDialogs"

        fun show(fragmentManager: FragmentManager, listener: OnPaymentMethodAddedListener) {
            AddCardDialogs().apply { this.listener = listener }.show(fragmentManager, TAG)
        }
    }
}
