package com.priritro.android.payment

/** A screen that the payment presenter drives. */
interface PaymentView {
    /** The booking failed: the user can validate again. */
    fun resetValidateButton() {}
}
