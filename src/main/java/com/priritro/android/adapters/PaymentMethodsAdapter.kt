/*
 * Lists the saved cards, with each row holding a single text built by cardLabel. setPaymentMethods
 * replaces the whole list and does not notify the adapter, so the caller must do that.
 */
package com.priritro.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.payment.cards.PaymentMethod

/** The saved cards: brand, last digits and expiry. */
class PaymentMethodsAdapter : RecyclerView.Adapter<PaymentMethodsAdapter.Holder>() {
    private var paymentMethods: List<PaymentMethod> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setPaymentMethods(paymentMethods: List<PaymentMethod>) {
        this.paymentMethods = paymentMethods
    }

    override fun getItemCount() = paymentMethods.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_method, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.cardLabel).text = cardLabel(paymentMethods[position])
    }

    companion object {
        /** "VISA •••• 4242  12/30" */
        fun cardLabel(paymentMethod: PaymentMethod): String {
            // A payment method without a card gives an empty label.
            val card = paymentMethod.card ?: return ""
            // Example: brand "visa", last4 "4242", expMonth 3 and expYear 2030 give "VISA ••••
            // 4242  03/30". The year is taken modulo 100 and both numbers are padded to two
            // digits.
            return "${card.brand?.uppercase()} •••• ${card.last4}  %02d/%02d".format(card.expMonth, card.expYear % 100)
        }
    }
}
