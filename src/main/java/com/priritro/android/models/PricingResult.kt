package com.priritro.android.models

class PricingResult {
    // Assigned by Gson during deserialization.
    var pricing: Pricing? = null
        /**
         * Outside callers can only read this, while reflection can still write the backing field.
         */
        private set
    var metadata: Metadata? = null
        private set

    var campaign: Campaign? = null
        private set

}
