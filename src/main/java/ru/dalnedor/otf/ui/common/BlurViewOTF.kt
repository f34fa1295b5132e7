package ru.dalnedor.otf.ui.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import ru.dalnedor.otf.core.settings.ColorManager

/**
 * The pop-up panel over the screen. There is no blur library in this build, so instead of a
 * blurred copy of [setup]'s root it draws the background colour, translucent, with rounded corners.
 */
class BlurViewOTF @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * [radius] becomes the corner radius in dp; [sampling] only matters for a real blur.
     */
    fun setup(root: ViewGroup, radius: Int, sampling: Int) {
        val base = ColorManager.getBackgroundColor(context)
        val translucent = Color.argb(PANEL_ALPHA, Color.red(base), Color.green(base), Color.blue(base))
        background = GradientDrawable().apply {
            setColor(translucent)
            cornerRadius = radius * resources.displayMetrics.density
        }
    }

    private companion object {
        const val PANEL_ALPHA = 0xE6
    }
}
