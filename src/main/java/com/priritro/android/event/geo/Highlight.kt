/*
 * Pairs an offset with a length, and @Keep protects it from shrinking.
 */
package com.priritro.android.event.geo

import androidx.annotation.Keep

@Keep
data class Highlight(val offset: Int, val length: Int)
