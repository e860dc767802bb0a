/*
 * Stand-in for Google Pay (play-services-wallet, not served; it needs Google Play services): not
 * available by default; only a test's own call makes it available. Nothing is paid.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {
    static boolean available;

    private Wallet() {
    }

    /** For tests only. */
    public static void setStandInAvailable(boolean value) {
        available = value;
    }

    /**
     * The options are ignored here; the real client uses their environment, test or production.
     */
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_TEST;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
