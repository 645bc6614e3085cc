/*
 * Checks that the underline and strikethrough spans draw a stroke of the right colour at the right
 * height over a one-line layout, using Robolectric's native graphics mode so pixels are actually
 * painted. dessiner draws a span onto a transparent bitmap as wide as the layout and finds every
 * row that holds a painted pixel. It then reads the middle painted row to check that the stroke
 * runs from x 0 to the line's measured width. Each test compares those rows with a height worked
 * out from the baseline and the paint's metrics, and compares the stroke's RGB with the expected
 * colour.
 */
package com.facebook.react.views.text.internal.span

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SpansDeDecorationTest {

    private val texte = SpannableString("Bonjour le monde")
    private val peinture = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { textSize = 40f; color = Color.BLUE }
    private val layout = StaticLayout.Builder.obtain(texte, 0, texte.length, peinture, 600).build()
    private val ligneDeBase = layout.getLineBaseline(0).toFloat()

    /** Draws the span over the whole text; gives the painted rows and the colour they hold. */
    private fun dessiner(span: CanvasEffectSpan): Pair<IntRange, Int> {
        // Twenty extra rows leave room below the line for an underline; a new ARGB_8888 bitmap is
        // fully transparent, so any non-zero pixel was painted.
        val image = Bitmap.createBitmap(600, layout.height + 20, Bitmap.Config.ARGB_8888)
        span.onDraw(0, texte.length, Canvas(image), layout)
        val lignes = (0 until image.height).filter { y -> (0 until image.width).any { image.getPixel(it, y) != 0 } }
        // The middle painted row is sampled so that anti-aliased edge rows do not decide the
        // colour: with rows 30 to 33 painted, size / 2 is 2 and row 32 is read.
        val milieu = lignes[lignes.size / 2]
        val colonnes = (0 until image.width).filter { image.getPixel(it, milieu) != 0 }
        assertEquals(0, colonnes.first())
        // Two pixels of slack allow for anti-aliasing at the right end of the line.
        assertTrue(colonnes.last() >= layout.getLineWidth(0) - 2)
        // The mask keeps the RGB bytes and drops alpha.
        return lignes.first()..lignes.last() to (image.getPixel(colonnes.first(), milieu) and 0xFFFFFF)
    }

    /**
     * Allows y up to one row past the last painted row, so a position falling between two rows
     * still matches.
     */
    private fun assertAutourDe(y: Float, lignes: IntRange) =
        assertTrue("$y hors de $lignes", y >= lignes.first && y <= lignes.last + 1)

    @Test
    fun soulignementSousLaLigneDeBase() {
        val (lignes, couleur) = dessiner(ReactUnderlineSpan(Color.RED))
        assertAutourDe(ligneDeBase + layout.paint.underlineThickness + 1, lignes)
        assertEquals(Color.RED and 0xFFFFFF, couleur)
    }

    @Test
    fun barreAuMilieuDesGlyphes() {
        val (lignes, couleur) = dessiner(ReactStrikethroughSpan(Color.RED))
        val mesures = layout.paint.fontMetrics
        // Ascent is negative, so the midpoint of ascent and descent, added to the baseline, lands
        // above it.
        assertAutourDe((mesures.ascent + mesures.descent) / 2 + ligneDeBase + 1, lignes)
        // The whole stroke stays more than five rows above the baseline, which rules out a line
        // drawn at underline height.
        assertTrue(lignes.last < ligneDeBase - 5)
        assertEquals(Color.RED and 0xFFFFFF, couleur)
    }

    @Test
    fun couleurDuTexteQuandLaSienneEstTransparente() {
        // Spans built without a colour draw in the paint's blue.
        assertEquals(Color.BLUE and 0xFFFFFF, dessiner(ReactUnderlineSpan()).second)
        assertEquals(Color.BLUE and 0xFFFFFF, dessiner(ReactStrikethroughSpan()).second)
    }
}
