/*
 * Draws a strikethrough over a text range by passing the span's color and style to
 * drawSpannedDecoration, along with a lambda that places the line using the paint's font metrics.
 */
package com.facebook.react.views.text.internal.span

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import com.facebook.react.views.text.TextDecorationStyle
import com.facebook.react.views.text.drawSpannedDecoration

internal class ReactStrikethroughSpan(
    private val color: Int = Color.TRANSPARENT,
    private val style: TextDecorationStyle = TextDecorationStyle.SOLID,
) : CanvasEffectSpan(), ReactSpan {

    override fun onDraw(start: Int, end: Int, canvas: Canvas, layout: Layout) {
      // With ascent -20, descent 6 and baseline 100, this gives -7 + 100 + 1 = 94; the third
      // lambda argument is ignored.
      drawSpannedDecoration(
          start,
          end,
          canvas,
          layout,
          color,
          style,
          { paint: Paint, baseline: Float, _: Float ->
            // Strike through the vertical middle of the glyphs
            val metrics = paint.fontMetrics
            (metrics.ascent + metrics.descent) / 2 + baseline + 1
          },
      )
    }
}
