/*
 * Tests TimerService, which counts an order's minutes down in notification 1 and posts
 * notification 2 when done. Time moves by idling the main looper in virtual minutes, and shown()
 * reads a notification after such a move, so each call adds to the time of those before it. A
 * second startCommand on the same controller is how tests send the service a new start or the
 * close action.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ru.dalnedor.otf.core.service.TimerService;
import ru.dalnedor.otf.core.settings.Settings;

public class TimerServiceTest extends AppTestBase {

    private static Notification shown(int id, int afterMinutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(afterMinutes));
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String text(int id, int afterMinutes) {
        return shown(id, afterMinutes).extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Minutes go both to Settings and to the intent; deliveryType 1 gives the "готов" wording and
     * 0 the "доставлен" one, as the tests show.
     */
    private static ServiceController<TimerService> timer(int minutes, int deliveryType) {
        Settings.setOrderTimerMinutes(minutes, app());
        Intent intent = new Intent(app(), TimerService.class).putExtra("minutes", minutes).putExtra("deliveryType", deliveryType);
        return Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void countdownShowsMinutesLeftThenTheFinishNotice() {
        timer(2, 1);
        assertEquals("Ваш заказ будет готов через 2 минуты", text(1, 0));
        assertEquals("Ваш заказ будет готов через 1 минуту", text(1, 1));
        // Minutes add up: this is minute 2, where the countdown ends, notification 1 is gone and
        // the finish notice is up.
        assertNull(shown(1, 1));
        assertEquals("Ваш заказ готов!", text(2, 0));
    }

    @Test
    public void closeActionStopsTheCountdown() {
        ServiceController<TimerService> service = timer(45, 0);
        assertEquals("Ваш заказ будет доставлен приблизительно через 45 минут", text(1, 0));
        Notification notification = shown(1, 0);
        assertEquals("Закрыть", notification.actions[0].title);
        // The close action's PendingIntent is replayed as a second start; the stored minutes drop
        // to 0 and no finish notice comes even past the 45 minutes.
        service.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertEquals(0, Settings.getOrderTimerMinutes(app()));
        assertNull(shown(1, 0));
        assertNull(shown(2, 46));
    }

    @Test
    public void newStartReplacesTheRunningCountdown() {
        ServiceController<TimerService> service = timer(10, 1);
        shown(1, 5);
        service.withIntent(new Intent(app(), TimerService.class).putExtra("minutes", 30).putExtra("deliveryType", 1)).startCommand(0, 2);
        // The restart at minute 5 counts from 30: six minutes later 24 are left, and at minute 11
        // the first countdown's finish, due at minute 10, has not come.
        assertEquals("Ваш заказ будет готов через 24 минуты", text(1, 6));
        assertNull(shown(2, 0));
    }

    @Test
    public void formatTimeUsesRussianPlurals() {
        // Russian plurals: 1 gives минуту, 3 and 22 give минуты, 11 gives минут; 125 splits into 2
        // часа 5 минут and 1271 into 21 час 11 минут.
        assertEquals("1 минуту|3 минуты|11 минут|22 минуты|2 часа 5 минут|5 часов 30 минут|21 час 11 минут",
                IntStream.of(1, 3, 11, 22, 125, 330, 1271).mapToObj(TimerService::formatTime).collect(Collectors.joining("|")));
    }
}
