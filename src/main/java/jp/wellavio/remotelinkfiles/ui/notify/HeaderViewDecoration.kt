/*
 * Lays out the header view at the list's inner width and draws it on the canvas just above the row
 * at adapter position 0. getItemOffsets() gives that row a top offset equal to the header's
 * measured height. onDraw() translates to that row's current top, so the header moves with it, and
 * draws nothing while the row is off screen.
 */
package jp.wellavio.remotelinkfiles.ui.notify

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [header] (an inflated, unattached view) above the list's first row and makes room for it.
 */
class HeaderViewDecoration(private val header: View) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) {
            measure(parent)
            outRect.top = header.measuredHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        measure(parent)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == 0) {
                c.save()
                // Subtracting the header height from the row's top, animation offset included,
                // places the header in the gap made by getItemOffsets().
                c.translate(parent.paddingLeft.toFloat(), child.top + child.translationY - header.measuredHeight)
                header.draw(c)
                c.restore()
                break
            }
        }
    }

    /**
     * Measured again on each call, because the list's width and padding can change. The height is
     * unbounded, so the header takes what its content needs.
     */
    private fun measure(parent: RecyclerView) {
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }
}
