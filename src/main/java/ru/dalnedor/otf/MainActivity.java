/*
 * Hosts the main screen, where a bottom navigation bar swaps catalog, basket, profile and about
 * fragments into one container, and starts a set of background tasks. On creation it may open the
 * map first. It shows the catalog unless launched from the QR-code or about shortcut, and fetches
 * orders and regions. It warns when outside working hours, sends the push token to the server,
 * picks a delivery address for the shared basket, checks for app updates and an expired
 * subscription, and on newer Android asks for notification permission. Each resume re-sends the
 * basket to the server, merges the reply into the basket held by App.Companion and refreshes
 * whichever basket-related fragment is on screen. Network calls use the app-wide API with
 * asynchronous Retrofit callbacks that write results into Repository, Settings or that basket,
 * while fragments call back into public methods such as goToBasket, updateBasketBadge and
 * showPopUp.
 */
package ru.dalnedor.otf;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.messaging.FirebaseMessaging;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

import org.koin.java.KoinJavaComponent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.BasketObject;
import ru.dalnedor.otf.core.model.City;
import ru.dalnedor.otf.core.model.CityApp;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.request.BaseRequest;
import ru.dalnedor.otf.core.model.request.GetOrdersRequest;
import ru.dalnedor.otf.core.model.request.SetDeviceTokenRequest;
import ru.dalnedor.otf.core.model.response.BasketResponse;
import ru.dalnedor.otf.core.model.response.CitiesResponse;
import ru.dalnedor.otf.core.model.response.RegionsResult;
import ru.dalnedor.otf.core.model.response.SetDeviceTokenResponse;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.core.settings.WorkTimeManager;
import ru.dalnedor.otf.fragment.AboutWebViewFragment;
import ru.dalnedor.otf.fragment.BasketFragment;
import ru.dalnedor.otf.fragment.CatalogFragment;
import ru.dalnedor.otf.fragment.ProfileFragment;
import ru.dalnedor.otf.fragment.QrCodeFragment;
import ru.dalnedor.otf.ui.MainViewModel;
import ru.dalnedor.otf.ui.common.BlurViewOTF;
import ru.dalnedor.otf.ui.subscription.SubscriptionActivity;

/**
 * The activity is its own bottom-navigation listener, so every tab tap and every setSelectedItemId
 * call lands in onNavigationItemSelected, whose returned boolean decides whether the tab shows as
 * selected.
 */
public class MainActivity extends LifecycleControlActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Public so code outside the activity can reach the bar directly; onBackPressed sets it
     * visible when exactly one back-stack entry is left.
     */
    public BottomNavigationView bottomNavigationView;
    private BlurViewOTF blurPopUp;
    private TextView tvPopUpText;
    /**
     * Product count shown the last time updateBasketBadge added a badge; the bounce plays only
     * when the new count differs from it, and starting at 0 means the first non-empty basket
     * bounces.
     */
    private int basketBadgeValue = 0;
    /**
     * Resolved from Koin in the constructor, before onCreate runs, so MainViewModel has to be
     * defined in Koin by the time this activity is instantiated or the lookup throws.
     */
    private final MainViewModel viewModel;
    /**
     * Registered only on Android 13 and above, inside onCreate, because registerForActivityResult
     * must be called before the activity is started; checkAndRequestPermission relies on that.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;

    public MainActivity() {
        viewModel = KoinJavaComponent.get(MainViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map opens on top only when the setting is on and at least one self-delivery point is
        // loaded; this activity keeps building its own screen underneath, so leaving the map lands
        // here.
        if (ParametersManager.isShowMapOnAppStart(this)) {
            if (Repository.getPointsSelfDelivery().size() > 0) {
                startMapActivity();
            }
        }
        setContentView(R.layout.activity_main);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        blurPopUp = findViewById(R.id.blurPopUp);
        tvPopUpText = findViewById(R.id.tvPopUpText);
        // Hands the pop-up the window's root view once here, before showPopUp can be called.
        blurPopUp.setup((ViewGroup) findViewById(android.R.id.content).getRootView(), 20, 20);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // Colors go on before any fragment is placed, so the bar's tint list and background are
        // set from the start.
        setColors();

        String intentAction = getIntent().getAction();
        // Shortcut launches skip the default catalog because the switch further down selects their
        // own tab; for the about shortcut, setSelectedItemId runs the listener, which fills the
        // container. Otherwise the catalog receives the launch extras as its arguments.
        if (!Objects.equals(intentAction, "open_qrcode_shortcuts") && !Objects.equals(intentAction, "open_about_shortcuts")) {
            CatalogFragment catalogFragment = new CatalogFragment();
            catalogFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, catalogFragment)
                    .commit();
        }

        // Both requests run asynchronously; their results arrive later through callbacks and are
        // written into Repository.
        updateOrderList();
        updateRegions();
        boolean workTimeEnabled = WorkTimeManager.isWorkTimeEnabled(this);
        if (workTimeEnabled) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(new Date());
            // Builds the current time as hour and minute without zero padding, so 9:05 becomes
            // "9:5"; Utils.checkTimeRange receives that string together with the configured from
            // and to bounds.
            String time = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
            boolean checkedTimeRange = Utils.checkTimeRange(WorkTimeManager.getWorkTimeFrom(this), WorkTimeManager.getWorkTimeTo(this), time);
            // Outside working hours the user gets a non-cancelable notice with a single OK button;
            // it informs but does not stop the rest of onCreate from running.
            if (!checkedTimeRange) {
                int style = Utils.isColorDark(ColorManager.getBackgroundColor(this)) ? R.style.DialogDark : R.style.DialogLight;
                AlertDialog.Builder builder = new AlertDialog.Builder(this, style);
                SpannableString message = new SpannableString(WorkTimeManager.getWorkTimeMessage(this));
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ColorManager.getBackgroundTextColor(this));
                // The span colors the whole message with the theme's background text color,
                // independent of which dialog style was chosen.
                message.setSpan(foregroundColorSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                    dialog.dismiss();
                });
                AlertDialog dialog = builder.create();
                // Gravity and button colors are applied in the show listener because the dialog's
                // message view and buttons exist only once it is shown.
                dialog.setOnShowListener(dialogInterface -> {
                    TextView messageTv = dialog.findViewById(android.R.id.message);
                    messageTv.setGravity(Gravity.CENTER);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ColorManager.getAccentColor(this));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ColorManager.getAccentColor(this));
                });
                // show() throws BadTokenException when the activity's window token is no longer
                // valid; catching it means the notice is simply not shown.
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                }
            }
        }
        // The token arrives asynchronously; only on success is it passed to updateFirebaseToken,
        // which stores it and sends it to the server.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this::updateFirebaseToken);

        if (ParametersManager.isRequestAddressOnLaunch(this)) {
            requestAddress();
        }

        // подтягиваем адрес доставки, если он был заведен для конкретной корзины
        Address deliveryAddress = App.Companion.getBasket().getDeliveryAddress();
        if (deliveryAddress != null) {
            App.Companion.getBasket().setDeliveryAddress(deliveryAddress);
        } else {
            // иначе берем основной адрес, если он есть или первый в списке адресов
            App.Companion.getBasket().setDeliveryAddress(Repository.getSelectedAddressOrFirst(this));
        }
        // The view model reports a downloaded update through onUpdateAvailable, which returns Unit
        // because the callback is a Kotlin function type.
        viewModel.checkAppUpdates(this, this::onUpdateAvailable);

        if (ParametersManager.isSubscriptionModeEnabled(this)) checkSubscription();

        // The profile tab gets a badge when checkNotificationStatusBadge returns true;
        // removeProfileBadge clears it again.
        if (viewModel.checkNotificationStatusBadge()) {
            showNotificationBadge();
        }


        if(intentAction != null) {
            switch (intentAction) {
                // Selecting profile first runs the listener, which places ProfileFragment or shows
                // the registration dialog; the QR fragment is then put into the container with a
                // back-stack entry, so Back pops it.
                case "open_qrcode_shortcuts":
                    bottomNavigationView.setSelectedItemId(R.id.navigation_profile);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, QrCodeFragment.class, null)
                            .setReorderingAllowed(true)
                            .addToBackStack("replacement")
                            .commit();
                    break;
                case "open_about_shortcuts":
                    bottomNavigationView.setSelectedItemId(R.id.navigation_about);
                    break;
            }
        }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so on older
        // versions neither the launcher nor the request exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Регистрируем лончер для запроса разрешения
            requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Log.d("PushPermission", "Разрешение получено");
                } else {
                    Log.d("PushPermission", "Разрешение отклонено");
                }
            });

            checkAndRequestPermission();
        }
    }

    /**
     * Each time the permission is missing, the system request is launched and a separate reminder
     * clock is kept in app_prefs. The first miss only stores the current time. A later launch
     * shows the rationale dialog once at least DateUtils.DAY_IN_MILLIS has passed, and the stored
     * time is then reset. Example: stored at 10:00, a launch at 09:59 the next day shows nothing,
     * one at 10:00 or later shows it.
     */
    private void checkAndRequestPermission() {
        // Проверяем, есть ли уже разрешение на отправку уведомлений
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Если разрешения нет, то запрашиваем его
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);

            SharedPreferences sharedPreferences = this.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

            long currentTime = System.currentTimeMillis();

            // Сохраняем текущее время в SharedPreferences, если еще не сохранено
            long lastCheckTime = sharedPreferences.getLong("time_to_check_notifications", 0);
            // 0 is the default returned for a missing key, so it stands for no reminder time
            // stored yet.
            if (lastCheckTime == 0) {
                lastCheckTime = currentTime;
                sharedPreferences.edit().putLong("time_to_check_notifications", currentTime).apply();
            }

            // Проверяем, прошло ли 24 часа (86400000 миллисекунд)
            if (currentTime - lastCheckTime >= DateUtils.DAY_IN_MILLIS) {
                showPermissionRationale();
                sharedPreferences.edit().putLong("time_to_check_notifications", currentTime).apply();
            }
        }
    }

    private void showPermissionRationale() {
        new AlertDialog.Builder(this)
                .setTitle("Включите уведомления")
                .setMessage("Чтобы не пропускать важные сообщения, включите уведомления в настройках.")
                .setPositiveButton("Открыть настройки", (dialog, which) -> {
                    // Открываем настройки приложения
                    openAppSettings();
                })
                .setNegativeButton("Позже", null)
                .show();
    }

    /**
     * Opens this app's page in system settings, addressed by a package: URI built from the package
     * name, where the user can switch notifications on by hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Uses Material's built-in badge with no number set, so it is drawn as a plain dot at the top
     * end of the profile icon in the accent color.
     */
    private void showNotificationBadge() {
        // Получаем элемент меню Профиль (id навигации)
        int itemId = R.id.navigation_profile;

        // Устанавливаем бейдж
        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(itemId);
        badge.setBackgroundColor(ColorManager.getAccentColor(this));
        badge.setBadgeGravity(BadgeDrawable.TOP_END);
    }

    /**
     * The snackbar stays until the user acts; its action calls completeUpdate on the manager that
     * reported the downloaded update, to install it.
     */
    private Unit onUpdateAvailable(AppUpdateManager appUpdateManager) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.container), "Обновление загружено", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Установить", view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.green));
        snackbar.show();
        return Unit.INSTANCE;
    }

    /**
     * The token is stored locally before the server call, so it is kept even if the request fails.
     * Only a reply that is HTTP-successful, has a body and reports success replaces the stored
     * user ID with the client ID from the server; every other outcome is only logged.
     */
    private void updateFirebaseToken(String token) {
        Log.d("OTF_Firebase", "Firebase token received");
        Settings.setFirebaseToken(token, this);

        String id = Settings.getUserID(MainActivity.this);
        SetDeviceTokenRequest setDeviceTokenRequest = new SetDeviceTokenRequest(id, token);
        Callback<SetDeviceTokenResponse> callback = new Callback<SetDeviceTokenResponse>() {
            @Override
            public void onResponse(Call<SetDeviceTokenResponse> call, Response<SetDeviceTokenResponse> response) {
                if (!response.isSuccessful()) {
                    Log.e("OTF_", "Ошибка обновления токена на сервере: " + response.errorBody());
                } else {
                    if (response.body() == null) {
                        Log.e("OTF_", "Ошибка обновления токена на сервере: пустой ответ от сервера");
                    } else {
                        if (!response.body().isSuccess()) {
                            Log.e("OTF_", "Ошибка обновления токена на сервере: " + response.body().errDescription);
                        } else {
                            // получаем ID регистрации в приложении
                            Settings.setUserID(response.body().getClientID(), MainActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SetDeviceTokenResponse> call, Throwable t) {
                t.printStackTrace();
                Log.e("OTF_", "Ошибка обновления токена на сервере: " + t.getLocalizedMessage());
            }
        };
        App.Companion.getApi().setDeviceToken(setDeviceTokenRequest).enqueue(callback);
    }

    /**
     * Prompts only when no address has been saved yet; confirming opens AddressActivity, while
     * cancel just closes the dialog.
     */
    private void requestAddress() {
        List<Address> addressList = Settings.getAddressList(this);
        if (!addressList.isEmpty()) return;
        MessageManager.showConfirmationDialog(
                this,
                "Добавьте свой адрес для расчета стоимости доставки в ваш район",
                "Добавить",
                (dialog, which) -> {
                    Intent intent = new Intent(this, AddressActivity.class);
                    startActivity(intent);
                },
                "Отмена",
                null,
                false
        );
    }

    /**
     * The status bar takes the primary color; when that color is light,
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR switches to dark status bar icons so they stay readable.
     */
    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));

        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // ColorStateList uses the first entry whose states match, so the checked tab takes the
        // accent color and every other tab falls through to the second entry, the tab color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked}, // unchecked
        };

        int[] colors = new int[]{
                ColorManager.getAccentColor(this),
                ColorManager.getTabColor(this),
        };

        ColorStateList tabsColorState = new ColorStateList(states, colors);

        bottomNavigationView.setItemIconTintList(tabsColorState);
        bottomNavigationView.setItemTextColor(tabsColorState);
        bottomNavigationView.setBackgroundColor(ColorManager.getTabBarColor(this));
    }

    /**
     * Returning true marks the tapped tab as selected, false keeps the previous one highlighted.
     * Each tap builds a new fragment and replaces the container without a back-stack entry, so a
     * tab's fragment state is not kept when switching away and back.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_catalog: {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new CatalogFragment())
                        .commit();
                return true;
            }
            case R.id.navigation_basket: {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new BasketFragment())
                        .commit();
                return true;
            }
            case R.id.navigation_profile: {
                // Проверка авторизации пользователя (чтобы развернуть профиль)
                boolean authEnable = ParametersManager.isAuthorizationEnabled(this) || ParametersManager.isBonusEnabled(this);
                boolean authSkipped = Settings.isAuthSkipped(this);
                if (authEnable && authSkipped) {
                    int style = Utils.isColorDark(ColorManager.getBackgroundColor(this)) ? R.style.DialogDark : R.style.DialogLight;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, style);
                    SpannableString message = new SpannableString(getString(R.string.to_registration_message_profile));
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ColorManager.getBackgroundTextColor(this));
                    message.setSpan(foregroundColorSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setMessage(message);
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.setPositiveButton(R.string.go_to_registration, (dialog, id) -> {
                        Intent intent = new Intent(MainActivity.this, AuthActivity.class);
                        // CLEAR_TASK together with NEW_TASK clears the whole current task, this
                        // activity included, so AuthActivity becomes the only screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(d -> {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ColorManager.getAccentColor(this));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ColorManager.getAccentColor(this));
                    });
                    dialog.show();
                    return false;
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new ProfileFragment())
                            .commit();
                    return true;
                }
            }
            case R.id.navigation_about: {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new AboutWebViewFragment())
                        .commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Public entry points for fragments; setting the selected item runs onNavigationItemSelected
     * exactly as a tap would.
     */
    public void goToCatalog() {
        bottomNavigationView.setSelectedItemId(R.id.navigation_catalog);
    }

    public void goToBasket() {
        bottomNavigationView.setSelectedItemId(R.id.navigation_basket);
    }

    /**
     * Skips the call when no phone is stored. On success the orders are handed to Repository, and
     * when the first order carries a non-empty year the latest order date is derived; bad replies
     * go through Utils.checkResponseSuccess and failures show an error dialog.
     */
    private void updateOrderList() {
        String phone = Settings.getUserPhone(this);
        if (phone == null || phone.isEmpty()) return;
        GetOrdersRequest getOrdersRequest = new GetOrdersRequest(phone);
        Callback<ListResult<OrderInfo>> callback = new Callback<ListResult<OrderInfo>>() {
            @Override
            public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                if (!Utils.checkResponseSuccess(MainActivity.this, response)) {
                } else {
                    List<OrderInfo> items = response.body().getItems();

                    Repository.setOrders(items);

                    // Only the first order's year is checked; if it is empty, the date step is
                    // skipped for the whole list.
                    if (items != null && !items.isEmpty() && !Objects.equals(items.get(0).getYear(), "")) {
                        parseAndSetLastOrderDate(items);
                    }
                }
            }

            @Override
            public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                t.printStackTrace();
                MessageManager.showErrorDialog(MainActivity.this, t.getLocalizedMessage());
            }
        };
        App.Companion.getApi().getOrders(getOrdersRequest).enqueue(callback);
    }

    /**
     * Sorts the given list in place, so the same list object that was passed to
     * Repository.setOrders is reordered too. Each date description is split on single spaces: part
     * 2 is the day, part 3 a month name, part 5 the time as hour:minute. Example: parts "5",
     * "марта", "14:30" with year "2024" give 2024-03-05 14:30, formatted with the Russian locale
     * and stored through Repository.setLastUserOrderDate.
     */
    private void parseAndSetLastOrderDate(List<OrderInfo> orders) {
        // Keys are month names in the genitive form used by the date text; a name that does not
        // match exactly falls back to month 1 through getOrDefault.
        Map<String, Integer> months = Map.ofEntries(
                Map.entry("января", 1),
                Map.entry("февраля", 2),
                Map.entry("марта", 3),
                Map.entry("апреля", 4),
                Map.entry("мая", 5),
                Map.entry("июня", 6),
                Map.entry("июля", 7),
                Map.entry("августа", 8),
                Map.entry("сентября", 9),
                Map.entry("октября", 10),
                Map.entry("ноября", 11),
                Map.entry("декабря", 12)
        );

        if (orders == null || orders.isEmpty()) {
            return;
        }

        // Сортируем заказы по дате в обратном порядке (сначала последние)
        orders.sort(Comparator.<OrderInfo, LocalDateTime>comparing(order -> {
            String prefix = order.getDateDescription();
            int year = (!Objects.equals(order.getYear(), "")) ? Integer.parseInt(order.getYear()) : 2023;
            String[] parts = prefix.split(" ");
            int day = Integer.parseInt(parts[2]);
            int month = months.getOrDefault(parts[3], 1);
            int hour = Integer.parseInt(parts[5].split(":")[0]);
            int minute = Integer.parseInt(parts[5].split(":")[1]);
            return LocalDateTime.of(year, month, day, hour, minute);
        }).reversed());

        // Берем первый (последний) заказ в отсортированном списке
        OrderInfo lastOrder = orders.get(0);
        String prefix = lastOrder.getDateDescription();
        int year = (!Objects.equals(lastOrder.getYear(), "")) ? Integer.parseInt(lastOrder.getYear()) : 2023;
        String[] parts = prefix.split(" ");
        int day = Integer.parseInt(parts[2]);
        int month = months.getOrDefault(parts[3], 1);
        int hour = Integer.parseInt(parts[5].split(":")[0]);
        int minute = Integer.parseInt(parts[5].split(":")[1]);

        LocalDateTime lastOrderDateTime = LocalDateTime.of(year, month, day, hour, minute);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d MMMM yyyy 'в' HH:mm", new Locale("ru"));
        String lastOrderDateString = lastOrderDateTime.format(formatter);
        Log.d("BurnBonus", lastOrderDateString);

        Repository.setLastUserOrderDate(lastOrderDateString);
    }

    /**
     * Public so it can be called again from elsewhere; a null body is ignored, an unsuccessful
     * result shows the server's error text, and transport failures are only printed.
     */
    public void updateRegions() {
        BaseRequest request = new BaseRequest();
        Callback<RegionsResult> callback = new Callback<RegionsResult>() {
            @Override
            public void onResponse(Call<RegionsResult> call, Response<RegionsResult> response) {
                RegionsResult result = response.body();
                if (result == null) return;
                if (!result.success) {
                    MessageManager.showErrorDialog(MainActivity.this, result.errDescription);
                } else {
                    Repository.setRegions(result.getRegionsList());
                }
            }

            @Override
            public void onFailure(Call<RegionsResult> call, Throwable t) {
                t.printStackTrace();
            }
        };
        App.Companion.getApi().getRegionsItems(request).enqueue(callback);
    }

    /**
     * Rebuilds the basket badge from scratch: any existing badge view is removed, then for a
     * non-zero count layout_badge is inflated, its background tinted with the accent color, and it
     * is added as an extra child of the basket tab view. Example: the count going from 2 to 3
     * replaces the badge and bounces it; calling again with 3 replaces it without animation.
     */
    public void updateBasketBadge() {
        int countProducts = App.Companion.getBasket().getCountProducts();
        removeBasketBadge(bottomNavigationView);
        // An empty basket returns before basketBadgeValue is updated, so it keeps the last
        // non-zero count; a sequence 2, 0, 2 brings the badge back without a bounce.
        if (countProducts == 0) return;

        BottomNavigationItemView itemView = bottomNavigationView.findViewById(R.id.navigation_basket);

        View badge = LayoutInflater.from(this).inflate(R.layout.layout_badge, bottomNavigationView, false);

        Drawable drawable = badge.getBackground();
        // SRC_ATOP recolors only the drawable's opaque pixels, so the badge keeps its shape while
        // taking the accent color.
        drawable.setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
        badge.setBackground(drawable);

        TextView tvBadgeCount = badge.findViewById(R.id.tvBadgeCount);
        tvBadgeCount.setTextColor(ColorManager.getAccentTextColor(this));
        tvBadgeCount.setText(String.valueOf(countProducts));

        itemView.addView(badge);


        if (basketBadgeValue != countProducts) {
            // Grows to 1.2 times its size and, with one reversed repeat, back to 1.0: 310 ms up
            // plus 310 ms down.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f);
            ObjectAnimator bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(badge, pvhX, pvhY);
            bounceAnimator.setDuration(310);
            bounceAnimator.setRepeatCount(1);
            bounceAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            bounceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    badge.setScaleX(1.0f);
                    badge.setScaleY(1.0f);
                }
            });
            bounceAnimator.start();
        }
        basketBadgeValue = countProducts;
    }

    public void removeProfileBadge() {
        bottomNavigationView.removeBadge(R.id.navigation_profile);
    }

    /**
     * Treats a third child of the basket tab view as the badge added by updateBasketBadge, the
     * tab's own views being the first two; removing index 2 only when exactly three children exist
     * leaves the tab untouched when no badge is present.
     */
    public void removeBasketBadge(BottomNavigationView bottomNavigationView) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(R.id.navigation_basket);
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }

    /**
     * Unsuccessful replies and failures leave the local basket as it was. The catalog's basket
     * widget or the basket's lines are refreshed when that fragment is on screen.
     */
    public void updateBasket() {
        // Sends the basket without street data. The reply is merged into the shared basket before
        // any fragment is refreshed, so the refresh reads the updated values.
        BasketObject basketObject = App.Companion.getBasketObjectWithoutStreet();
        Callback<BasketResponse> callback = new Callback<BasketResponse>() {
            @Override
            public void onResponse(Call<BasketResponse> call, Response<BasketResponse> response) {
                if (response.body() == null || !response.body().isSuccess()) {
                } else {
                    App.Companion.getBasket().update(response.body());
                    // The fragment is looked up when the reply arrives, not when the request was
                    // sent, so whichever tab is showing then gets refreshed; other fragments are
                    // left alone.
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (f instanceof CatalogFragment) {
                        ((CatalogFragment) f).updateBasketWidget();
                    } else if (f instanceof BasketFragment) {
                        ((BasketFragment) f).updateBasketViews();
                    }
                    // The pop-up appears only when the server asks for an alert and also sends
                    // non-empty text.
                    if (response.body().isShowAlert() && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                        showPopUp(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BasketResponse> call, Throwable t) {
                t.printStackTrace();
            }
        };
        App.Companion.getApi().updateBasket(basketObject).enqueue(callback);
    }

    /**
     * Slides the pop-up from minus its measured height down to 50 px, then after a 2000 ms delay
     * fades it to transparent. On the end it is set to GONE and its alpha is reset to 1, so the
     * next call starts fully opaque. The start offset uses the height from the last measure pass.
     */
    public void showPopUp(String text) {
        tvPopUpText.setText(text);
        blurPopUp.setVisibility(View.VISIBLE);

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(blurPopUp, View.TRANSLATION_Y, blurPopUp.getMeasuredHeight() * -1, 50);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(blurPopUp, View.ALPHA, 1f, 0f);
        alphaAnimator.setStartDelay(2000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                blurPopUp.setVisibility(View.GONE);
                blurPopUp.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Played in sequence, so the fade's start delay counts from the end of the slide, not from
        // the call.
        animatorSet.playSequentially(translationAnimator, alphaAnimator);
        animatorSet.start();
    }

    /**
     * Starts the map on top of this activity; the caller keeps running after this returns.
     */
    private void startMapActivity() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }

    /**
     * Every return to the foreground re-syncs the basket with the server; the project check runs
     * only when that parameter is enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateBasket();
        if (ParametersManager.checkingProjectWhenExitingTheBackgroundMode(this)) {
            checkProject();
        }
    }

    /**
     * Shown only to signed-in users whose subscription days left are exactly zero; OK opens
     * SubscriptionActivity, while later just closes the dialog.
     */
    private void checkSubscription() {
        // если у подписки остались дни, то не показываем уведомление
        int freeDays = Settings.getSubscriptionDaysLeft(this);
        if (freeDays != 0) return;

        // если пользователь не авторизован - не отображаем уведомление
        boolean isAuthorized = Settings.isAuthorized(this);
        if (!isAuthorized) return;

        // отображает предложение оформить платную подписку
        int style = Utils.isColorDark(ColorManager.getBackgroundColor(this)) ? R.style.DialogDark : R.style.DialogLight;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, style);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ColorManager.getBackgroundTextColor(this));
        SpannableString message = new SpannableString("Оформите подписку на услугу «Личный шеф-повар», чтобы совершать заказы в нашем приложени\n Стоимость подписки 2000 ₽\nПодписка осуществляется на 30 дней и " +
                "будет автоматически продлена по окончании срока действия\nОтменить подписку в любое время можно в меню профиля");
        message.setSpan(foregroundColorSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(message);
        builder.setNegativeButton("Позже", null);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            Intent intent = new Intent(this, SubscriptionActivity.class);
            startActivity(intent);
        });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ColorManager.getAccentColor(this));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ColorManager.getAccentColor(this));
        });
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

    }

    /**
     * Collects the app entries of every city, skipping cities whose list is null, and checks
     * whether the stored project ID is still among them; a transport failure shows a splash-style
     * error dialog.
     */
    private void checkProject() {
        Callback<CitiesResponse> callback = new Callback<CitiesResponse>() {
            @Override
            public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response) {
                if (!Utils.checkResponseSuccess(MainActivity.this, response, true)) {
                } else {
                    List<CityApp> cityAppList = new ArrayList<>();
                    if (response.body() != null) {
                        for (City city : response.body().getCities()) {
                            if (city.getCityApps() == null) continue;
                            cityAppList.addAll(city.getCityApps());
                        }
                        checkProjectStatus(cityAppList);
                    }
                }
            }

            @Override
            public void onFailure(Call<CitiesResponse> call, Throwable t) {
                t.printStackTrace();
                MessageManager.showSplashErrorDialog(MainActivity.this, t, "Ошибка при загрузке списка городов");
            }
        };
        BaseRequest request = new BaseRequest();
        App.Companion.getApi().getCityList(request).enqueue(callback);
    }

    /**
     * When the stored project ID is missing from the collected app IDs, SplashActivity is opened
     * on top of this activity; an empty list leads there for any stored ID.
     */
    private void checkProjectStatus(List<CityApp> cityAppList) {
        List<String> appIds = new ArrayList<>();
        for (CityApp cityApp : cityAppList) {
            appIds.add(cityApp.getAppID());
        }
        if (!appIds.contains(Settings.getProjectID(this))) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }
    }

    /**
     * With exactly one back-stack entry, such as the QR screen from the shortcut, popping it
     * returns to a tab fragment, so the bar is made visible before the default handling pops the
     * entry.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
    }
}
