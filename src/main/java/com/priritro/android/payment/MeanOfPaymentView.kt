/*
 * Each row inflates the shared item layout into itself and reports a click with itself and its
 * mean of payment; the subclasses only set the label.
 */
package com.priritro.android.payment

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.priritro.android.R

/**
 * A row of the payment screen for one mean of payment; selecting it tells the listener.
 */
abstract class MeanOfPaymentView(context: Context, listener: Listener, meanOfPayment: MeanOfPayment) : FrameLayout(context) {

    interface Listener {
        fun onMeanOfPaymentSelected(view: android.view.View, meanOfPayment: MeanOfPayment)
    }

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and
        // setLabel can find the label.
        LayoutInflater.from(context).inflate(R.layout.item_mean_of_payment, this, true)
        setOnClickListener { listener.onMeanOfPaymentSelected(this, meanOfPayment) }
    }

    protected fun setLabel(label: String) {
        findViewById<TextView>(R.id.meanOfPaymentLabel).text = label
    }
}

/** A saved card. */
class CardView(context: Context, listener: Listener, paymentMethod: com.priritro.android.payment.cards.PaymentMethod) :
    MeanOfPaymentView(context, listener, paymentMethod) {
    /**
     * The base class init has already inflated the layout, so the label view exists by this point.
     */
    init {
        setLabel(com.priritro.android.adapters.PaymentMethodsAdapter.cardLabel(paymentMethod))
    }
}

/** Google Pay. */
class GooglePayView(context: Context, listener: Listener, payment: GooglePayPayment) : MeanOfPaymentView(context, listener, payment) {
    init {
        setLabel(context.getString(R.string.google_pay))
    }
}
