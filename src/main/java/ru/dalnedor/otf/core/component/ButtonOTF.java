/*
 * Tints a MaterialButton from the project's accent and accent-text colours, read once in each
 * constructor, with faded variants for the disabled state.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * A button in the project's accent colours; a disabled one is drawn faded.
 */
public class ButtonOTF extends MaterialButton {

    /**
     * ColorStateList takes the first matching entry, so the disabled state must come first and the
     * empty set then matches every other state.
     */
    private static final int[][] STATES = {
            new int[]{-android.R.attr.state_enabled},
            new int[]{}
    };

    public ButtonOTF(@NonNull Context context) {
        super(context);
        applyColors();
    }

    public ButtonOTF(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public ButtonOTF(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

    private void applyColors() {
        // In the layout editor preview the project colours are not applied, and the button keeps
        // its style's look.
        if (isInEditMode()) return;
        int accent = ColorManager.getAccentColor(getContext());
        int accentText = ColorManager.getAccentTextColor(getContext());
        setBackgroundTintList(new ColorStateList(STATES, new int[]{faded(accent), accent}));
        setTextColor(new ColorStateList(STATES, new int[]{faded(accentText), accentText}));
        // The icon uses the same tint whether enabled or not.
        setIconTint(ColorStateList.valueOf(accentText));
    }

    private static int faded(int color) {
        // Keeps two fifths of the alpha, rounding down: an opaque 255 becomes 102.
        return Color.argb(Color.alpha(color) * 2 / 5, Color.red(color), Color.green(color), Color.blue(color));
    }
}
