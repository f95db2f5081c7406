/*
 * Draws a bitmap as a horizontally looping strip, scrolled by a dp offset held in shared state and
 * scaled to cover the canvas. The image is cut at the offset column: the columns to its right are
 * drawn at the canvas's left edge, and the columns before it follow, so a growing offset moves the
 * picture left and wraps every image width.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.ceil

internal class ScrollingBackgroundDraw(
    private val offsetState: MutableState<Double>,
    private val size: IntSize,
    private val image: ImageBitmap
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // For example, offset 100dp at density 2 is 200px, which stays 200 for a 1000px-wide
        // image; 600dp gives 1200px, which wraps to 200 as well.
        val offset = (offsetState.value * canvas.density).toInt() % size.width
        val overlap = (canvas.density * 2).toInt() // 2dp fine-tune

        // Scale to the canvas height, or to its width when the height leaves a gap
        var isScaledToWidth = false
        // For example, a 1000x500 image on a 2500x1000 canvas would be only 2000px wide at the
        // height scale of 2.0, so the width scale of 2.5 is used instead.
        var scaleFactor: Double = canvas.size.height.toDouble() / size.height
        if (size.width * scaleFactor < canvas.size.width) {
            scaleFactor = canvas.size.width.toDouble() / size.width
            isScaledToWidth = true
        }

        // Cap draw offset to background size
        // Mod is used above to allow a continuous loop.
        val rightPartSrcOffset = IntOffset(offset, 0)
        val rightPartSize = IntSize(size.width - offset, size.height)
        val leftPartSize = IntSize(offset, size.height)

        val scaledHeight = ceil(size.height * scaleFactor).toInt()

        // When scaled to width, the image is shifted up by its excess height so its bottom meets
        // the canvas bottom: 1250px tall on a 1000px canvas starts at y -250. Every piece also
        // starts overlap pixels higher and is 2*overlap taller.
        val rightPartDstOffset = IntOffset(
            0,
            -(if (isScaledToWidth) ceil(scaledHeight - canvas.size.height.toDouble()).toInt() else 0) - overlap
        )
        // With scale 2.0, offset 200 and overlap 4, the 800px right part becomes 1600 wide and the
        // 200px left part becomes 400 wide, starting at x 1599.
        val rightPartDstSize = IntSize(ceil(rightPartSize.width * scaleFactor).toInt(), scaledHeight + overlap * 2)
        val leftPartDstOffset = IntOffset(rightPartDstSize.width - 1, rightPartDstOffset.y) // Sub 1 to avoid clipping
        val leftPartDstSize = IntSize(ceil(leftPartSize.width * scaleFactor).toInt(), rightPartDstSize.height)

        canvas.drawImage(
            image = image,
            srcOffset = rightPartSrcOffset,
            srcSize = rightPartSize,
            dstOffset = rightPartDstOffset,
            dstSize = rightPartDstSize
        )

        if (offset >= 0) {
            canvas.drawImage(
                image = image,
                srcOffset = IntOffset.Zero,
                srcSize = leftPartSize,
                dstOffset = leftPartDstOffset,
                dstSize = leftPartDstSize
            )
        }
    }
}
