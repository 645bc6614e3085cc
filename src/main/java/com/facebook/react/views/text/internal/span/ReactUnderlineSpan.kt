/*
 * Draws an underline under a text range by passing the span's color and style to
 * drawSpannedDecoration, along with a lambda that places the line below the baseline.
 */
package com.facebook.react.views.text.internal.span

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import com.facebook.react.views.text.TextDecorationStyle
import com.facebook.react.views.text.drawSpannedDecoration

internal class ReactUnderlineSpan(
    private val color: Int = Color.TRANSPARENT,
    private val style: TextDecorationStyle = TextDecorationStyle.SOLID,
) : CanvasEffectSpan(), ReactSpan {

  override fun onDraw(start: Int, end: Int, canvas: Canvas, layout: Layout) {
    // Baseline 100 and thickness 2 give 103; the paint is not consulted.
    drawSpannedDecoration(
        start,
        end,
        canvas,
        layout,
        color,
        style,
        { _: Paint, baseline: Float, underlineThickness: Float -> baseline + underlineThickness + 1 },
    )
  }
}
