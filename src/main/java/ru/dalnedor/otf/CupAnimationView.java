/*
 * Draws a cup-shaped window in which a tiled wave image and rows of text scroll sideways, one text
 * step at a time, and then stops on a final greeting and vibrates. startAnimation resets the state
 * and posts runAnimationStep on the main-thread handler. Each step animates waveScrollX toward its
 * target with a ValueAnimator, and each frame calls invalidate so onDraw repaints. When a scroll
 * ends, the listener commits the step and posts the next one after a pause, or runs the finish
 * actions. onDataLoaded sets the stop request that the step loop checks, and the attach and detach
 * callbacks free and rebuild the bitmaps.
 */
package ru.dalnedor.otf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.settings.ColorManager;

public class CupAnimationView extends View {

    private static final float TEXT_SIZE_SP = 26f;
    private static final int ANIMATION_DURATION = 1500;
    private static final int PAUSE_DURATION = 1000;

    /**
     * Moves both the wave and the text up by 5% of the view height, for example -20 px when the
     * height is 400.
     */
    private static final float WAVE_VERTICAL_OFFSET_MULTIPLIER = -0.05f;
    /**
     * Baseline of the first text line as a fraction of the view height, before the wave offset is
     * added.
     */
    private static final float TEXT_TOP_MARGIN_MULTIPLIER_DEFAULT = 0.33f;
    /**
     * Texts with three or more lines start a little higher so that the extra line still fits
     * inside the cup.
     */
    private static final float TEXT_TOP_MARGIN_MULTIPLIER_3_LINES = 0.30f;
    private static final float LINE_SPACING_MULTIPLIER = 1.2f;

    private Runnable onAnimationFinishedCallback;
    private ValueAnimator waveAnimator;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * The mask, overlay and combined wave bitmaps are decoded in init. contentBitmap matches the
     * view size and is rebuilt in onSizeChanged. All four are recycled on detach.
     */
    private Bitmap cupMaskBitmap, cupOverlayBitmap, waveBitmap, contentBitmap;
    private Canvas contentCanvas;

    /**
     * Horizontal scroll position in pixels. The wave tiles and the text centres are both drawn
     * relative to it.
     */
    private float waveScrollX = 0f;
    private final Handler animationHandler = new Handler(Looper.getMainLooper());
    /**
     * One slot per text, each already split into lines. Slots are reused cyclically by the step
     * index modulo the list size.
     */
    private final List<String[]> textQueue = new ArrayList<>();
    private String[] finalGreetingLines;
    /**
     * Committed scroll position in text steps. A whole number puts a text slot at the view centre,
     * and a .5 value puts the centre midway between two slots. Each scroll adds 0.5.
     */
    private float animationStepCounter = 0;
    /**
     * Set once the final scroll has been chosen. It stops further steps, and the scroll's end
     * listener then runs the finish actions.
     */
    private boolean isFinalAnimationRunning = false;
    private boolean isStopRequested = false;
    private Runnable animationLoopRunnable;
    /**
     * Factor that scales the wave bitmap to the view height. Step widths and tile widths are
     * multiplied by it.
     */
    private float waveScale = 1.0f;

    private final RectF destinationRect = new RectF();
    private final RectF waveDestRect = new RectF();

    /**
     * Lowest target step at which a stop request is honoured, so at least this many steps play
     * even if data arrives at once.
     */
    private static final int MIN_TEXT_CYCLES = 3;

    private Vibrator vibrator;

    public CupAnimationView(Context context) {
        super(context);
        init(context);
    }

    public CupAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CupAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Also runs again from onAttachedToWindow after a detach, which recycles the bitmaps. That is
     * why it decodes everything and also recreates the loop runnable.
     */
    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            //noinspection deprecation
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // A hardware layer gives the DST_IN mask an offscreen buffer to compose into.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        textPaint.setColor(ColorManager.getPrimaryColor(context));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        TEXT_SIZE_SP,
                        getResources().getDisplayMetrics()
                )
        );
        Typeface customFont = ResourcesCompat.getFont(context, R.font.hovespro_semibold);

        if (customFont != null) {
            textPaint.setTypeface(customFont);
        }

        cupMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cup_mask);
        cupOverlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cup_overlay);

        Bitmap wave1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cup_wave_placeholder_1);
        Bitmap wave2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cup_wave_placeholder_2);
        // The two wave images sit side by side as one bitmap, and half of its scaled width is the
        // step size that the loop and onDraw use.
        waveBitmap = createCombinedBitmap(wave1, wave2);

        if (wave1 != null) wave1.recycle();
        if (wave2 != null) wave2.recycle();

        animationLoopRunnable = this::runAnimationStep;
    }

    /**
     * Returns null if either input is null, which makes onDraw skip drawing. The height comes from
     * the first bitmap only.
     */
    private Bitmap createCombinedBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        if (bitmap1 == null || bitmap2 == null) return null;
        int width = bitmap1.getWidth() + bitmap2.getWidth();
        int height = bitmap1.getHeight();
        Bitmap combinedBitmap = Bitmap.createBitmap(width, height, bitmap1.getConfig());
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0, null);
        return combinedBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            destinationRect.set(0, 0, w, h);

            if (contentBitmap != null && !contentBitmap.isRecycled()) {
                contentBitmap.recycle();
            }

            contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            contentCanvas = new Canvas(contentBitmap);

            if (waveBitmap != null && waveBitmap.getHeight() > 0) {
                // Scales the wave to the view height. For example, a 200 px tall wave in a 600 px
                // view gives waveScale 3.
                waveScale = (float) h / waveBitmap.getHeight();
            }
        }
    }

    /**
     * Each text becomes one slot, split at newlines. A null greeting means the loop finishes
     * between two slots and shows no greeting.
     */
    public void startAnimation(List<String> initialTexts, String finalGreetingText) {
        isStopRequested = false;
        isFinalAnimationRunning = false;

        animationStepCounter = 0;
        waveScrollX = 0f;
        textQueue.clear();

        for (String text : initialTexts) {
            textQueue.add(text.split("\n"));
        }

        if (finalGreetingText != null) {
            finalGreetingLines = finalGreetingText.split("\n");
        } else {
            finalGreetingLines = null;
        }

        // A step still pending or scrolling from an earlier run would start a second loop.
        animationHandler.removeCallbacks(animationLoopRunnable);
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        animationHandler.post(animationLoopRunnable);
    }

    /**
     * The target is always half a step past the committed position. When a stop is requested from
     * step 3 onward, one of two cases ends the loop. With a greeting, it ends on a whole step: at
     * 2.5 → 3.0 with four slots, slot 3 is replaced by the greeting before the scroll centres it.
     * Without a greeting, it ends on a half step such as 3.5.
     */
    private void runAnimationStep() {
        if (isFinalAnimationRunning) return;

        float targetStep = animationStepCounter + 0.5f;

        if (isStopRequested && targetStep >= MIN_TEXT_CYCLES) {
            if (finalGreetingLines != null && !textQueue.isEmpty() && targetStep % 1.0f == 0f) {
                isFinalAnimationRunning = true;
                int replacementIndex = ((int) targetStep) % textQueue.size();
                textQueue.set(replacementIndex, finalGreetingLines);
            } else if (finalGreetingLines == null && targetStep % 1.0f != 0f) {
                isFinalAnimationRunning = true;
            }
        }

        float currentScrollX = waveScrollX;
        // Puts slot position targetStep·stepSize at the view centre. For example, stepSize 400,
        // width 600 and target 1.0 give a scroll of 100, so slot 1 is drawn at x = 300.
        float toScrollX = (targetStep * (waveBitmap.getWidth() / 2f * waveScale)) - (getWidth() / 2f);

        if (waveAnimator != null) {
            waveAnimator.cancel();
        }

        // Each step scrolls from wherever the previous scroll left off, so a full step takes 1500
        // ms of motion followed by a 1000 ms pause.
        waveAnimator = ValueAnimator.ofFloat(currentScrollX, toScrollX);
        waveAnimator.setDuration(ANIMATION_DURATION);
        waveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        waveAnimator.addUpdateListener(animation -> {
            waveScrollX = (float) animation.getAnimatedValue();
            invalidate();
        });
        waveAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The step is committed only when the scroll finishes. The next step is then
                // either the finish actions or a delayed step. A cancelled scroll, by a new run or
                // a detach, commits and starts nothing.
                if (cancelled) return;
                animationStepCounter = targetStep;
                if (isFinalAnimationRunning) {
                    performFinishActions();
                } else {
                    animationHandler.postDelayed(animationLoopRunnable, PAUSE_DURATION);
                }
            }
        });
        waveAnimator.start();
    }

    /**
     * Runs the finished callback on the main thread first and then vibrates. It runs once per
     * started animation.
     */
    private void performFinishActions() {
        if (onAnimationFinishedCallback != null) {
            onAnimationFinishedCallback.run();
        }
        vibrate();
    }

    private void vibrate() {
        if (vibrator == null || !vibrator.hasVibrator()) return;

        // Two 300 ms pulses at the default amplitude with a 100 ms gap. A repeat of -1 plays the
        // pattern once.
        long[] pattern = {300, 100, 300};
        int[] amplitudes = {VibrationEffect.DEFAULT_AMPLITUDE, 0, VibrationEffect.DEFAULT_AMPLITUDE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
        } else {
            // The legacy pattern starts with an off time.
            //noinspection deprecation
            vibrator.vibrate(new long[]{0, 300, 100, 300}, -1);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until the view has a size and all bitmaps exist, such as before
        // onSizeChanged or when a wave image failed to decode.
        if (cupMaskBitmap == null || cupOverlayBitmap == null || waveBitmap == null || contentBitmap == null || getWidth() == 0) return;

        // The content bitmap is reused between frames, so it must be cleared first.
        contentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float waveYOffset = getHeight() * WAVE_VERTICAL_OFFSET_MULTIPLIER;

        contentCanvas.save();
        contentCanvas.translate(-waveScrollX, 0);
        float scaledBitmapWidth = waveBitmap.getWidth() * waveScale;
        if (scaledBitmapWidth > 0) {
            // Draws only the tiles that overlap the visible range. For example, tile width 800,
            // scroll 1000 and width 600 give tiles 1 and 2, covering x 800–2400 in scrolled
            // coordinates.
            int startTile = (int) Math.floor(waveScrollX / scaledBitmapWidth);
            int endTile = (int) Math.floor((waveScrollX + getWidth()) / scaledBitmapWidth);
            for (int i = startTile; i <= endTile; i++) {
                waveDestRect.set(i * scaledBitmapWidth, waveYOffset, (i + 1) * scaledBitmapWidth, getHeight() + waveYOffset);
                contentCanvas.drawBitmap(waveBitmap, null, waveDestRect, bitmapPaint);
            }
        }
        contentCanvas.restore();

        if (!textQueue.isEmpty()) {
            float stepSize = waveBitmap.getWidth() / 2f * waveScale;
            if (stepSize > 0) {
                // Text is drawn without the canvas translation, so each centre subtracts
                // waveScrollX itself. Using ceil for the last step includes a slot that is only
                // partly visible.
                int firstVisibleStep = (int) Math.floor(waveScrollX / stepSize);
                int lastVisibleStep = (int) Math.ceil((waveScrollX + getWidth()) / stepSize);

                for (int i = firstVisibleStep; i <= lastVisibleStep; i++) {
                    int textToDrawIndex = i % textQueue.size();
                    // The first targets can give a negative scroll and so negative step indices.
                    // For example, i = -1 with three slots gives -1 % 3 = -1, which becomes slot
                    // 2.
                    if (textToDrawIndex < 0) textToDrawIndex += textQueue.size();

                    String[] linesToDraw = textQueue.get(textToDrawIndex);
                    float textCenterX = (i * stepSize) - waveScrollX;
                    float topMultiplier = (linesToDraw.length >= 3) ? TEXT_TOP_MARGIN_MULTIPLIER_3_LINES : TEXT_TOP_MARGIN_MULTIPLIER_DEFAULT;
                    float startY = getHeight() * topMultiplier + waveYOffset;

                    for (String line : linesToDraw) {
                        contentCanvas.drawText(line, textCenterX, startY, textPaint);
                        startY += textPaint.getTextSize() * LINE_SPACING_MULTIPLIER;
                    }
                }
            }
        }

        // DST_IN keeps the wave and text only where the mask is opaque. The overlay is then drawn
        // unmasked on top of the result.
        contentCanvas.drawBitmap(cupMaskBitmap, null, destinationRect, maskPaint);
        canvas.drawBitmap(contentBitmap, 0, 0, null);
        canvas.drawBitmap(cupOverlayBitmap, null, destinationRect, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach decodes the bitmaps that the detach recycled.
        if (cupMaskBitmap != null && cupMaskBitmap.isRecycled()) {
            // Rebuilds the content bitmap and the wave scale at the current size, because
            // onSizeChanged is not called again when the size has not changed.
            init(getContext());
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending steps and the running scroll, and recycles the bitmaps.
        animationHandler.removeCallbacksAndMessages(null);
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        if (waveBitmap != null && !waveBitmap.isRecycled()) waveBitmap.recycle();
        if (contentBitmap != null && !contentBitmap.isRecycled()) contentBitmap.recycle();
        if (cupMaskBitmap != null && !cupMaskBitmap.isRecycled()) cupMaskBitmap.recycle();
        if (cupOverlayBitmap != null && !cupOverlayBitmap.isRecycled()) cupOverlayBitmap.recycle();
    }

    /**
     * Only marks the stop. The loop finishes at the next step that meets the rules in
     * runAnimationStep, after the current scroll ends.
     */
    public void onDataLoaded() {
        isStopRequested = true;
    }

    public void setOnAnimationFinishedCallback(Runnable callback) {
        this.onAnimationFinishedCallback = callback;
    }
}
