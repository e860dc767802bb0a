package com.priritro.android.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView

import com.priritro.android.R

class CircularTextView : AppCompatTextView {

    @ColorInt var circleColor: Int = 0

    @ColorInt var strokeColor: Int = 0

    var strokeWidth: Int = 0

    constructor(context: Context) : super(context) {
        initAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            // Index 0 is the circle colour, 1 the stroke colour and 2 the stroke width.
            val attributes = this.context.obtainStyledAttributes(attrs, R.styleable.RatioView)
            this.circleColor = attributes.getColor(0,
                    resources.getColor(R.color.seats_booked))
            // -0x1 is 0xFFFFFFFF, opaque white. It is also the "no stroke" value checked in draw,
            // so a white stroke is never drawn.
            this.strokeColor = attributes.getColor(1, -0x1)
            this.strokeWidth = attributes.getInt(2, 0)
            attributes.recycle()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The view is measured square at the larger side, the circle's diameter.
        val diameter = Math.max(measuredWidth, measuredHeight)
        setMeasuredDimension(diameter, diameter)
    }

    override fun draw(canvas: Canvas) {
        val paint = Paint()
        paint.color = circleColor
        paint.flags = Paint.ANTI_ALIAS_FLAG

        val h = this.height
        val w = this.width
        // The larger side sets the size. For example, 40x24 gives diameter 40 and radius 20.
        val diameter = if (h > w) h else w
        val radius = diameter / 2
        if (strokeColor != -0x1) {
            val strokePaint = Paint()
            strokePaint.color = strokeColor
            strokePaint.flags = Paint.ANTI_ALIAS_FLAG
            canvas.drawCircle(radius.toFloat(), radius.toFloat(), radius.toFloat(), strokePaint)
        }
        // The fill is inset by strokeWidth, so a ring of that width shows the stroke colour.
        canvas.drawCircle(radius.toFloat(), radius.toFloat(), (radius - strokeWidth).toFloat(), paint)

        // Text is drawn last, on top of both circles.
        super.draw(canvas)
    }
}
