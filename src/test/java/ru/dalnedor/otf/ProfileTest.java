/*
 * Covers push notifications from FirebaseMessagingServiceOTF, their list and detail, token upload,
 * the client QR code, order history with rating and repeat, and bonus texts. profile signs in to
 * p1, can set clientQrCode and place a pickup order through the API, then opens the profile tab
 * once the repository has reloaded the orders. push hands a message intent to the service and
 * waits for the notification with that title. qr and qrText build on profile to open the QR screen
 * and decode the shown bitmap with ZXing.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.*;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import ru.dalnedor.otf.core.*;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.service.FirebaseMessagingServiceOTF;
import ru.dalnedor.otf.core.settings.*;
import ru.dalnedor.otf.data.model.request.PerformOrderRequest;
import ru.dalnedor.otf.data.model.response.AppParametersResponse;
import ru.dalnedor.otf.fragment.*;

public class ProfileTest extends AppTestBase {
    /**
     * Main test user; in the QR test, another number has no bonus card.
     */
    private static final String ANNA = "79990001122";

    /** p1's profile tab for the user; QR type set unless -1; a pickup order placed if asked. */
    private static MainActivity profile(String phone, int qrType, boolean order) throws IOException {
        signIn("p1", phone);
        Intent next = start();
        // -1 keeps the saved clientQrCode.
        if (qrType >= 0) {
            JsonObject p = new Gson().toJsonTree(ParametersManager.getParameters(app())).getAsJsonObject();
            p.addProperty("clientQrCode", qrType);
            ParametersManager.save(new Gson().fromJson(p, AppParametersResponse.class), app());
        }
        var basket = App.Companion.getBasket();
        if (order) {
            basket.addProduct(Repository.getProductFromMenuById(101), 1);
            basket.setDeliveryType(DeliveryType.PICKUP);
            basket.setPickupPoint(Repository.getPointsSelfDelivery().get(0));
            var request = new PerformOrderRequest(basket.toBasketObject(true));
            request.setPhone(phone);
            assertTrue(App.Companion.getApi().performOrder(request).execute().body().isSuccess());
            basket.clear();
        }
        // Clearing the orders makes the wait below see the list reloaded by the main screen, not a
        // stale one.
        Repository.setOrders(null);
        var main = open(MainActivity.class, next);
        waitFor(() -> Repository.getOrders().size() == (order ? 1 : 0));
        tab(main, R.id.navigation_profile);
        return main;
    }

    private static void deliver(Intent event) {
        // Creates the service with the intent, hands it one start command and idles so the work it
        // posts runs.
        Robolectric.buildService(FirebaseMessagingServiceOTF.class, event).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification push(String id, String title, String image, String channel, String type) {
        deliver(new Intent().putExtra("google.message_id", id).putExtra("title", title).putExtra("body", "Текст " + title)
                .putExtra("imageUrl", image).putExtra("channel", channel).putExtra("actionType", type));
        var manager = shadowOf(app().getSystemService(NotificationManager.class));
        // One-element array lets the lambda keep the matching notification for the return value.
        Notification[] n = {null};
        waitFor(() -> (n[0] = manager.getAllNotifications().stream()
                .filter(x -> title.equals(x.extras.get("android.title"))).findFirst().orElse(null)) != null);
        return n[0];
    }

    @Test
    public void pushIsNotifiedWithItsImageAndVibratesUntilTapped() throws Exception {
        signIn("p1", ANNA);
        var n = push("m1", "Заказ готов", null, "order_status", "1300");
        // A channel name becomes a package-prefixed channel id; the test expects vibration to keep
        // going until the notification is opened.
        assertEquals("ru.dalnedor.otf.order_status", n.getChannelId());
        var vibrator = shadowOf(app().getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        // Opens the notification's saved intent in SplashActivity and advances 3.2 seconds, after
        // which vibration must have stopped.
        Robolectric.buildActivity(SplashActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertFalse(vibrator.isVibrating());
        var image = new File(app().getCacheDir(), "promo.png");
        // Writes a 40×20 PNG into the cache, used as the push's image.
        try (var out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        n = push("m2", "Акция", image.getPath(), null, "0");
        // Without a channel the push goes to the promo channel, and its body travels as
        // order_info.
        assertEquals("ru.dalnedor.otf.promo", n.getChannelId());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Текст Акция", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("order_info"));
        // An image path to a missing file still gives a notification, but one without a picture.
        assertNull(push("m3", "Скидка", new File(app().getCacheDir(), "missing.png").getPath(), null, "0").extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushesAreListedReadNewestFirstAndOpenTheirDetail() throws Exception {
        signIn("p1", ANNA);
        assertTrue(open(NotificationListActivity.class, null).findViewById(R.id.tvEmptyNotificationsText).isShown());
        // The duplicate m2 message yields one entry, so the list has two rows, with m1 (Вторая)
        // first.
        push("m2", "Первая", null, null, "0");
        push("m2", "Первая", null, null, "0");
        push("m1", "Вторая", null, null, "0");
        var main = profile(ANNA, -1, false);
        assertNotNull(main.bottomNavigationView.getBadge(R.id.navigation_profile));
        main.findViewById(R.id.btnNotifications).performClick();
        // Opening the list clears the profile badge, and a freshly opened main screen keeps it
        // cleared.
        assertNull(main.bottomNavigationView.getBadge(R.id.navigation_profile));
        var list = open(NotificationListActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView rv = list.findViewById(R.id.rvNotifications);
        assertEquals(2, rv.getChildCount());
        assertEquals("Вторая", text(rv.getChildAt(0), R.id.tvPushTitle));
        assertNull(open(MainActivity.class, null).bottomNavigationView.getBadge(R.id.navigation_profile));
        rv.getChildAt(1).performClick();
        var detail = open(DetailNotificationActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Текст Первая", text(detail.getWindow().getDecorView(), R.id.tvPushMessage));
    }

    @Test
    public void tokenReachesTheServerOnStartAndWhenRenewed() throws Exception {
        profile(ANNA, -1, false);
        // True once a user id exists and the server holds the current token for that user.
        BooleanSupplier sent = () -> Settings.getUserID(app()) != null
                && Settings.getFirebaseToken(app()).equals(server.tokens().get(Settings.getUserID(app())));
        waitFor(sent);
        String first = Settings.getFirebaseToken(app());
        // Runs each recorded service start through deliver; the token must change, and the new one
        // must reach the server too.
        for (Intent event; (event = shadowOf(app()).getNextStartedService()) != null; ) deliver(event);
        assertNotEquals(first, Settings.getFirebaseToken(app()));
        waitFor(sent);
        assertTrue(app().getSharedPreferences("push_messaging", 0).getStringSet("topics", null).contains("android"));
    }

    private static MainActivity qr(String phone, int type) throws IOException {
        var main = profile(phone, type, false);
        main.findViewById(R.id.btnQrCode).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    private static String qrText(MainActivity main) throws Exception {
        ImageView iv = main.findViewById(R.id.ivQrCode);
        waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // ZXing reads the ARGB pixels of the shown bitmap.
        int w = b.getWidth(), h = b.getHeight(), px[] = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void qrCodeForEachTypeAtFullBrightness() throws Exception {
        var main = qr(ANNA, -1);
        // Default type encodes the card number, and the QR screen sets full brightness.
        assertEquals("2000011220001", qrText(main));
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0f);
        // Types 1 and 2 encode the phone with "+7" and with "8"; type 5 gives a numeric value of
        // 10 or more digits that does not contain the phone.
        assertEquals("+79990001122", qrText(qr(ANNA, 1)));
        assertEquals("89990001122", qrText(qr(ANNA, 2)));
        String hash = qrText(qr(ANNA, 5));
        assertTrue(hash.matches("\\d{10,}") && !hash.contains("9990001122"));
        // An unknown phone, type 3 and type 0 each end in a dialog instead of a code.
        qr("79990005566", -1);
        dialogSays("Бонусная карта не найдена");
        qr(ANNA, 3);
        dialogSays("Failed to load resource");
        qr(ANNA, 0);
        dialogSays("Обновите приложение");
    }

    private static void dialogSays(String text) {
        // Waits until the latest dialog is showing and its message contains the text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).contains(text));
    }

    @Test
    public void profileBonusesAndHistoryExpandRateAndRepeat() throws Exception {
        var main = profile(ANNA, -1, true);
        View root = main.getWindow().getDecorView();
        assertEquals("+79990001122", text(root, R.id.tvPhone));
        waitFor(() -> main.findViewById(R.id.layoutBonuses).isShown());
        assertEquals("350 баллов", text(root, R.id.tvBonuses));
        assertEquals("Ваши бонусы сгорят через 30 дней", text(root, R.id.tvBonusesBurn));
        View item = ((RecyclerView) main.findViewById(R.id.rvOrders)).getChildAt(0);
        assertFalse(item.findViewById(R.id.layoutProducts).isShown());
        // Tapping an order expands its products, and the rate link's positive button sends a
        // review to the server.
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(item.findViewById(R.id.layoutProducts).isShown());
        assertEquals("Маргарита x 1", text(((RecyclerView) item.findViewById(R.id.rvProducts)).getChildAt(0), R.id.tvName));
        item.findViewById(R.id.tvRateOrder).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.orders().get(0).has("review"));
        // A second tap collapses the item after a short idle.
        item.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(item.findViewById(R.id.layoutProducts).isShown());
        tab(main, R.id.navigation_catalog);
        RecyclerView expected = main.findViewById(R.id.rvExpectedOrders), orders;
        waitFor(() -> expected.getChildCount() == 1);
        // The expected order's go button opens the profile with that order expanded; repeating it
        // fills the basket with product 101 and shows the basket tab.
        expected.getChildAt(0).findViewById(R.id.btnGo).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        orders = main.findViewById(R.id.rvOrders);
        waitFor(() -> orders.getChildCount() == 1 && orders.getChildAt(0).findViewById(R.id.layoutProducts).isShown());
        orders.getChildAt(0).findViewById(R.id.btnRepeatOrder).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BasketFragment);
        assertEquals(101, App.Companion.getBasket().getProducts().get(0).getId());
    }

    /**
     * Sets the last order date daysAgo days back in the Russian date pattern and returns only the
     * remaining-days part of the burn warning plus a comma; for example, 29 days ago with 5
     * bonuses gives "1 день,".
     */
    private static String burnIn(int daysAgo, float bonuses) {
        Repository.setLastUserOrderDate(LocalDate.now().minusDays(daysAgo)
                .format(DateTimeFormatter.ofPattern("d MMMM yyyy 'в' 12:00", new Locale("ru"))));
        return Utils.formatStringOfBonuses(bonuses).replace("Ваши бонусы сгорят через ", "") + ",";
    }

    @Test
    public void bonusTextsAndBurnWarningRules() {
        // Russian plural forms follow the last digits: 1 and 111 take "балл", 3 and 122 "балла",
        // 12 "баллов".
        assertEquals("1 балл3 балла12 баллов111 баллов122 балла", Utils.formatBonuses(1) + Utils.formatBonuses(3)
                + Utils.formatBonuses(12) + Utils.formatBonuses(111) + Utils.formatBonuses(122));
        // The warning counts down from 30 days: 29, 27 and 19 days ago give 1, 3 and 11. 30 days
        // ago gives no warning, and neither does half a bonus.
        assertEquals("1 день,3 дня,11 дней,,,", burnIn(29, 5) + burnIn(27, 5) + burnIn(19, 5) + burnIn(30, 5) + burnIn(1, 0.5f));
        Repository.setLastUserOrderDate(null);
        // Without a last order date there is no warning at all.
        assertEquals("", Utils.formatStringOfBonuses(100));
    }
}
