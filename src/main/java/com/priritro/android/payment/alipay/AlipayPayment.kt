/*
 * Alipay as a mean of payment; its id stays null, as MeanOfPayment leaves it.
 */
package com.priritro.android.payment.alipay

import com.priritro.android.payment.MeanOfPayment

class AlipayPayment : MeanOfPayment()
