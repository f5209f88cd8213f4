// Stand-in for the SpeedView library's SpeedView (com.github.anastr.speedviewlib; not served here).
package com.github.anastr.speedviewlib

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A speedometer gauge: a 270° arc from min to max speed in three coloured sections (low up to lowSpeedPercent
 * of the range, medium up to mediumSpeedPercent, high for the rest), a needle at the current speed and the
 * speed written below the centre.
 */
class SpeedView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var lowSpeedColor: Int = Color.GREEN
        set(value) { field = value; invalidate() }
    var mediumSpeedColor: Int = Color.YELLOW
        set(value) { field = value; invalidate() }
    var highSpeedColor: Int = Color.RED
        set(value) { field = value; invalidate() }
    var lowSpeedPercent: Int = 60
        set(value) { field = value.coerceIn(0, 100); invalidate() }
    var mediumSpeedPercent: Int = 87
        set(value) { field = value.coerceIn(0, 100); invalidate() }

    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var speed = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setMinMaxSpeed(minSpeed: Float, maxSpeed: Float) {
        require(minSpeed < maxSpeed) { "minSpeed must be below maxSpeed" }
        this.minSpeed = minSpeed
        this.maxSpeed = maxSpeed
        speed = speed.coerceIn(minSpeed, maxSpeed)
        invalidate()
    }

    /** Moves the needle from where it is to [speed] (kept within min..max) over [moveDuration] ms. */
    fun speedTo(speed: Float, moveDuration: Long) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(this.speed, speed.coerceIn(minSpeed, maxSpeed)).apply {
            duration = moveDuration
            addUpdateListener { this@SpeedView.speed = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = Math.min(width, height) / 12f
        val oval = RectF(stroke, stroke, width - stroke, height - stroke)
        if (oval.width() > oval.height()) oval.inset((oval.width() - oval.height()) / 2, 0f)
        else oval.inset(0f, (oval.height() - oval.width()) / 2)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        val low = 270f * lowSpeedPercent / 100
        val medium = 270f * Math.max(lowSpeedPercent, mediumSpeedPercent) / 100
        paint.color = lowSpeedColor
        canvas.drawArc(oval, 135f, low, false, paint)
        paint.color = mediumSpeedColor
        canvas.drawArc(oval, 135f + low, medium - low, false, paint)
        paint.color = highSpeedColor
        canvas.drawArc(oval, 135f + medium, 270f - medium, false, paint)

        val angle = Math.toRadians((135.0 + 270.0 * (speed - minSpeed) / (maxSpeed - minSpeed)))
        val radius = oval.width() / 2 - stroke
        paint.color = Color.DKGRAY
        paint.strokeWidth = stroke / 3
        canvas.drawLine(oval.centerX(), oval.centerY(),
                oval.centerX() + (radius * Math.cos(angle)).toFloat(), oval.centerY() + (radius * Math.sin(angle)).toFloat(), paint)
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = stroke * 1.5f
        canvas.drawText(String.format("%.1f", speed), oval.centerX(), oval.centerY() + oval.height() / 3, paint)
    }
}
