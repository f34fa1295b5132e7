/*
 * Shows a preloader screen that hosts a cup animation and, once that animation reports it has
 * finished, fades in navigation controls. The host sets the authorization status and the two
 * navigation callbacks, calls startAnimation with the user name, and later calls onDataLoaded,
 * which is passed straight on to the cup animation. The finish callback registered in init drives
 * showFinalControls. That method reads the authorization flag at that moment to decide whether the
 * QR button is shown and made clickable.
 */
package ru.dalnedor.otf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RotatingCupPreloaderView extends ConstraintLayout {

    private CupAnimationView cupAnimationView;
    private LinearLayout controlsContainer;
    private ImageButton ibGoToQr;
    private ImageButton ibGoToMain;

    /**
     * Read only when the final controls appear, so a change made after that point has no effect on
     * the QR button.
     */
    private boolean isUserAuthorized = false;

    /**
     * Both callbacks are looked up at click time, so they may be set or replaced at any point; a
     * null callback makes its button do nothing.
     */
    private Runnable onGoToMainCallback;
    private Runnable onGoToQrCallback;

    public RotatingCupPreloaderView(Context context) {
        super(context);
        init();
    }

    public RotatingCupPreloaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotatingCupPreloaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_rotating_cup_preloader, this);
        cupAnimationView = findViewById(R.id.cupAnimationView);
        controlsContainer = findViewById(R.id.controlsContainer);
        ibGoToQr = findViewById(R.id.ibGoToQr);
        ibGoToMain = findViewById(R.id.ibGoToMain);
        // Controls start hidden and take no space until the cup animation reports it has finished.
        controlsContainer.setVisibility(GONE);

        cupAnimationView.setOnAnimationFinishedCallback(this::showFinalControls);
    }

    public void startAnimation(String userName) {
        List<String> texts = new ArrayList<>();
        texts.add("волшебный\nмомент почти\nнаступил");
        texts.add("еще\nчуть-чуть...");
        // With only two entries, shuffling shows either order with equal chance.
        Collections.shuffle(texts);

        String greetingFormat;
        // Uses the system default time zone; for example hour 14 falls in 12..16 and picks the day
        // greeting, while hour 3 picks the night one.
        int currentHour = ZonedDateTime.now().getHour();

        if (currentHour >= 0 && currentHour < 4) {
            greetingFormat = "доброй ночи\n%s!"; // 00-03 ночь
        } else if (currentHour >= 4 && currentHour < 12) {
            greetingFormat = "доброе утро\n%s!";  // 04-11 утро
        } else if (currentHour >= 12 && currentHour < 17) {
            greetingFormat = "добрый день\n%s!";  // 12-16 день
        } else {
            greetingFormat = "добрый вечер\n%s!"; // 17-23 вечер
        }

        // A null or empty name yields a null greeting, which is passed on to the cup animation as
        // is.
        String finalGreeting = (userName != null && !userName.isEmpty())
                ? String.format(greetingFormat, userName)
                : null;

        cupAnimationView.startAnimation(texts, finalGreeting);
    }

    public void onDataLoaded() {
        cupAnimationView.onDataLoaded();
    }

    private void showFinalControls() {
        controlsContainer.setAlpha(0f);
        controlsContainer.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the QR button's space in the layout for unauthorized
        // users.
        ibGoToQr.setVisibility(isUserAuthorized ? View.VISIBLE : View.INVISIBLE);

        controlsContainer.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Click listeners are attached only after the 500 ms fade ends, so taps
                        // during the fade-in do nothing.
                        ibGoToMain.setOnClickListener(v -> {
                            if (onGoToMainCallback != null) onGoToMainCallback.run();
                        });
                        // An unauthorized user's QR button gets no click listener at all.
                        if (isUserAuthorized) {
                            ibGoToQr.setOnClickListener(v -> {
                                if (onGoToQrCallback != null) onGoToQrCallback.run();
                            });
                        }
                    }
                })
                .start();
    }

    /**
     * Must be called before the cup animation finishes to affect the QR button.
     */
    public void setAuthorizationStatus(boolean isAuthorized) {
        this.isUserAuthorized = isAuthorized;
    }

    public void setOnGoToMainCallback(Runnable callback) {
        this.onGoToMainCallback = callback;
    }

    public void setOnGoToQrCallback(Runnable callback) {
        this.onGoToQrCallback = callback;
    }
}
