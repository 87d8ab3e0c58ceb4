/*
 * Keeps flake positions as fractions of the view, so they survive any size. Each onDraw draws
 * every flake, moves it down one step and asks for the next frame. The view keeps animating while
 * the list is non-empty.
 */
package com.example.uchiaapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.random.Random

/**
 * Hiệu ứng rơi: startFalling(count) cho count bông rơi qua view, vẽ và dịch chuyển từng khung hình.
 */
class SnowFallView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    // x and y are fractions of the view's size; speed is the fall per frame
    private class Flake(var x: Float, var y: Float, val speed: Float)

    private val flakes = mutableListOf<Flake>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun startFalling(count: Int) {
        // Clearing first makes a repeat call replace the flakes instead of adding to them.
        flakes.clear()
        repeat(count) {
            // Speed is 0.002 to 0.006 of the height per frame, so a flake takes about 167 to 500
            // frames to cross.
            flakes.add(Flake(Random.nextFloat(), Random.nextFloat(), 0.002f + Random.nextFloat() * 0.004f))
        }
        postInvalidateOnAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (flake in flakes) {
            // Radius is a fixed 6 pixels whatever the view size.
            canvas.drawCircle(flake.x * width, flake.y * height, 6f, paint)
            flake.y += flake.speed
            // Bông rơi khỏi đáy thì bắt đầu lại từ đỉnh
            if (flake.y > 1f) {
                // Reset happens after drawing, so a drawn y stays within 0..1 of the height.
                flake.y = 0f
                flake.x = Random.nextFloat()
            }
        }
        // An empty list stops requesting frames.
        if (flakes.isNotEmpty()) postInvalidateOnAnimation()
    }
}
