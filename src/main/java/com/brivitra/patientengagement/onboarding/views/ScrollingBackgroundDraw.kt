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
    private val brush: ImageBitmap
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // Offset in pixels wraps at the image width, for example 800.0 dp at density 2 with width
        // 1000 gives 1600 % 1000 = 600.
        val offset = (offsetState.value * canvas.density).toInt() % size.width
        // The strips are drawn 2 dp taller above and below to hide seams at the edges.
        val overlap = (canvas.density * 2).toInt() // 2dp fine-tune

        // Scale to the canvas height, or to its width when the height leaves a gap
        var reverse = false
        var scaleFactor: Double = canvas.size.height.toDouble() / size.height
        // If the scaled image is narrower than the canvas, width decides the scale and the extra
        // height is shifted up.
        if (size.width * scaleFactor < canvas.size.width) {
            scaleFactor = canvas.size.width.toDouble() / size.width
            reverse = true
        }

        // Cap draw offset to background size
        // Mod is used above to allow a continuous loop.
        val topLeft = IntOffset(offset, 0)
        // The source is split at offset: its right part is drawn first, then its left part after
        // it, so the image loops.
        val size1 = IntSize(size.width - offset, size.height)
        val size2 = IntSize(offset, size.height)

        val newHeightSclY = ceil(size.height * scaleFactor).toInt()

        val scaledLeftY = IntOffset(
            0,
            -(if (reverse) ceil(newHeightSclY - canvas.size.height.toDouble()).toInt() else 0) - overlap
        )
        val scaledRightY = IntSize(ceil(size1.width * scaleFactor).toInt(), newHeightSclY + overlap * 2)
        // Overlaps the second strip by one pixel so no gap shows between the two draws.
        val scaledLeftX1 = IntOffset(scaledRightY.width - 1, scaledLeftY.y) // Sub 1 to avoid clipping
        val scaledRightX1 = IntSize(ceil(size2.width * scaleFactor).toInt(), scaledRightY.height)

        canvas.drawImage(
            image = brush,
            srcOffset = topLeft,
            srcSize = size1,
            dstOffset = scaledLeftY,
            dstSize = scaledRightY
        )

        // Offset from % on a non-negative value is never negative, so this strip is always drawn.
        if (offset >= 0) {
            canvas.drawImage(
                image = brush,
                srcOffset = IntOffset.Zero,
                srcSize = size2,
                dstOffset = scaledLeftX1,
                dstSize = scaledRightX1
            )
        }
    }
}
