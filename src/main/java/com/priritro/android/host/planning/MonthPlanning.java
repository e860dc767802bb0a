/*
 * Wrapper around one Planning; @Keep stops shrinking from removing or renaming it.
 */
package com.priritro.android.host.planning;

import androidx.annotation.Keep;

@Keep
public class MonthPlanning {

    public Planning planning;
}
