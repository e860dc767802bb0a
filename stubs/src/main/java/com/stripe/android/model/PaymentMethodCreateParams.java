/*
 * Stand-in for Stripe's PaymentMethodCreateParams (see StandInStripe): a card typed by the user,
 * or a Google Pay token.
 */
package com.stripe.android.model;

import org.json.JSONObject;

public class PaymentMethodCreateParams {
    final Card card;
    final JSONObject googlePay;

    private PaymentMethodCreateParams(Card card, JSONObject googlePay) {
        this.card = card;
        this.googlePay = googlePay;
    }

    public static PaymentMethodCreateParams create(Card card) {
        return new PaymentMethodCreateParams(card, null);
    }

    /**
     * The JSON is kept as given and is never read; Stripe parses Google Pay's payment data for its
     * token and billing details.
     */
    public static PaymentMethodCreateParams createFromGooglePay(JSONObject googlePayPaymentData) {
        return new PaymentMethodCreateParams(null, googlePayPaymentData);
    }

    public Card getCard() {
        return card;
    }

    public static class Card {
        public final String number;
        public final int expiryMonth;
        public final int expiryYear;
        public final String cvc;

        public Card(String number, int expiryMonth, int expiryYear, String cvc) {
            this.number = number;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.cvc = cvc;
        }

        /** Luhn check, an expiry not past and a 3 or 4 digit code. */
        public boolean isValid(int currentYear, int currentMonth) {
            String digits = number == null ? "" : number.replaceAll("[ -]", "");
            if (!digits.matches("\\d{12,19}") || cvc == null || !cvc.matches("\\d{3,4}")) return false;
            if (expiryMonth < 1 || expiryMonth > 12) return false;
            if (expiryYear < currentYear || (expiryYear == currentYear && expiryMonth < currentMonth)) return false;
            int sum = 0;
            for (int i = 0; i < digits.length(); i++) {
                int digit = digits.charAt(digits.length() - 1 - i) - '0';
                if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
                sum += digit;
            }
            return sum % 10 == 0;
        }

        /**
         * Only Visa, Mastercard 51 to 55 and Amex are told apart, so other numbers give unknown;
         * Stripe also recognizes Discover, JCB, Diners Club and UnionPay.
         */
        public String brand() {
            String digits = number.replaceAll("[ -]", "");
            if (digits.startsWith("4")) return "visa";
            if (digits.matches("5[1-5].*")) return "mastercard";
            if (digits.matches("3[47].*")) return "amex";
            return "unknown";
        }

        public String last4() {
            String digits = number.replaceAll("[ -]", "");
            return digits.substring(digits.length() - 4);
        }
    }
}
