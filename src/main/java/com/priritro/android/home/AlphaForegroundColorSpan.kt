/*
 * Foreground color span whose alpha can be changed after creation. It keeps the span color's red,
 * green and blue, and puts its own alpha in when the text is drawn. When parceled, it writes that
 * alpha after the base color.
 */
package com.priritro.android.home

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

class AlphaForegroundColorSpan : ForegroundColorSpan {
    /**
     * Fraction from 0 to 1. At the default 0 the text draws fully transparent until setAlpha is
     * called.
     */
    private var alpha: Float = 0f

    private val alphaColor: Int
        @ColorInt
        get() {
            // Scales alpha to 0..255, for example 0.6 gives 153, and keeps the red, green and blue
            // of the span's color.
            return Color.argb((alpha * 255).toInt(),
                    Color.red(foregroundColor),
                    Color.green(foregroundColor),
                    Color.blue(foregroundColor))
        }

    fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    constructor(color: Int) : super(color) {}

    /**
     * Reads the base color first and the alpha after, matching the order in which writeToParcel
     * writes them.
     */
    private constructor(source: Parcel) : super(source) {
        alpha = source.readFloat()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = alphaColor
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeFloat(alpha)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlphaForegroundColorSpan> = object : Parcelable.Creator<AlphaForegroundColorSpan> {
            override fun createFromParcel(`in`: Parcel): AlphaForegroundColorSpan {
                return AlphaForegroundColorSpan(`in`)
            }

            override fun newArray(size: Int): Array<AlphaForegroundColorSpan?> {
                return arrayOfNulls(size)
            }
        }
    }
}
