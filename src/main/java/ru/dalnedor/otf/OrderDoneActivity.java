/*
 * Shows the screen after an order is placed, in one of two modes picked by the "opened_from_push"
 * extra. Normally it reads the just-placed order held by App.Companion and fills the subtitle,
 * number, total, item list and delivery price from it. It then syncs the user profile, may start
 * the countdown service, and clears the stored order and basket, so every step that needs that
 * order has to run earlier in onCreate. In push mode it builds the same views from one
 * "order_info" text, parsed by a regex into a single summary row. The back key and, in push mode,
 * the catalog button go straight to closeActivity; in normal mode the button first refreshes the
 * global order list over Retrofit.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.koin.java.KoinJavaComponent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.OrdersProductsAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.request.GetOrdersRequest;
import ru.dalnedor.otf.core.model.request.UserInformationRequest;
import ru.dalnedor.otf.core.model.request.UserRequest;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.model.response.UserResponse;
import ru.dalnedor.otf.core.service.TimerService;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.StatisticsRepository;

public class OrderDoneActivity extends LifecycleControlActivity {

    /**
     * Set from the ordinal in the "deliveryType" extra. When the extra is absent, ordinal 0 is
     * used, and a value outside the enum's range throws while the screen is created.
     */
    private DeliveryType deliveryType;
    /**
     * True when the "confirmToCall" extra is true; together with deliveryType it picks one of four
     * subtitles in setData.
     */
    private boolean doNotCallBack;

    private Toolbar toolbar;
    private TextView tvOrderNumber;
    private TextView tvSubtitle;
    private TextView tvTotalPrice;
    private TextView tvDeliveryPrice;
    private TextView tvTotalPriceTitle;
    private TextView tvDeliveryPriceTitle;
    private ButtonOTF btnCatalog;
    private RecyclerView rvProducts;
    private FrameLayout layoutDeliveryPrice;
    /**
     * Selects push mode in onCreate and, in closeActivity, whether the splash or the main screen
     * starts next.
     */
    private boolean openedFromPush;

    private final StatisticsRepository statisticsRepository =
            KoinJavaComponent.get(StatisticsRepository.class); // Инъекция;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_done);

        toolbar = findViewById(R.id.toolbar);
        tvOrderNumber = findViewById(R.id.tvOrderNumber);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        tvTotalPriceTitle = findViewById(R.id.tvTotalPriceTitle);
        tvDeliveryPrice = findViewById(R.id.tvDeliveryPrice);
        tvDeliveryPriceTitle = findViewById(R.id.tvDeliveryPriceTitle);
        btnCatalog = findViewById(R.id.btnCatalog);
        rvProducts = findViewById(R.id.rvProducts);
        layoutDeliveryPrice = findViewById(R.id.layoutDeliveryPrice);

        rvProducts.setLayoutManager(new LinearLayoutManager(this));

        deliveryType = DeliveryType.values()[getIntent().getIntExtra("deliveryType",0)];
        doNotCallBack = getIntent().getBooleanExtra("confirmToCall", false);
        openedFromPush = getIntent().getBooleanExtra("opened_from_push", false);

        setSupportActionBar(toolbar);

        // Экран открыт из пуш-уведомления о готовности заказа
        if (openedFromPush) {
            // Push mode reads only the intent, so it has no basket save, timer or order clearing.
            setColors();
            setDataPush();

            btnCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            } );
        }
        else {
            // The basket is saved here because it is cleared at the end of this branch; a
            // recreated screen finds it cleared already.
            if (savedInstanceState == null)
                Settings.saveLastBasket(App.Companion.getBasket(), this);
            setColors();
            // setData and the timer intent below both read App.Companion.getLastOrder(), so they
            // must run before the order is set to null at the end of this branch.
            setData();
            // With bonuses on, the profile push waits until the balance request answers (see
            // updateLocalBalance); otherwise it goes out at once.
            if (ParametersManager.isBonusEnabled(this))
                updateLocalBalance();
            else
                updateRemoteUserProfile();
            // Clears the order and basket again before the refresh. The screen then closes only
            // from updateOrderList, in its callbacks or at once when no phone is stored.
            btnCatalog.setOnClickListener(view -> {
                // Оччищаем корзину на текущем экране
                App.Companion.setLastOrder(null);
                App.Companion.getBasket().clear();
                updateOrderList(); // Обновляет глобальный список заказов
            } );
            // The timer service starts only when the timer is enabled and the minutes are
            // positive; zero or negative minutes skip it. A recreated screen leaves it running.
            if (savedInstanceState == null && ParametersManager.isOrderTimerEnabled(this) && Settings.getOrderTimerMinutes(this) > 0) {
                Intent intent = new Intent(this, TimerService.class);
                intent.putExtra("minutes", Settings.getOrderTimerMinutes(this));
                // Sends 0 when no order is stored.
                intent.putExtra("deliveryType", App.Companion.getLastOrder() != null ?
                        App.Companion.getLastOrder().getDeliveryType() : 0);
                ContextCompat.startForegroundService(this, intent);
            }

            // Оччищаем корзину
            App.Companion.setLastOrder(null);
            App.Companion.getBasket().clear();
        }
    }

    /**
     * Applies ColorManager colors to the background, the texts and the three dividers; both modes
     * call it before filling data.
     */
    private void setColors() {
        setToolbarColors(toolbar);

        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvOrderNumber.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvSubtitle.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvDeliveryPrice.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvDeliveryPriceTitle.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvTotalPrice.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvTotalPriceTitle.setTextColor(ColorManager.getBackgroundTextColor(this));
        findViewById(R.id.viewDivider1).setBackgroundColor(ColorManager.getDividerColor());
        findViewById(R.id.viewDivider2).setBackgroundColor(ColorManager.getDividerColor());
        findViewById(R.id.viewDivider3).setBackgroundColor(ColorManager.getDividerColor());


    }

    private void setData() {
        // Example: PICKUP with the flag false shows the pickup call-back text, and DELIVERY with
        // it true shows the delivery text. A type that matches no branch leaves the subtitle as
        // the layout set it.
        if (deliveryType == DeliveryType.PICKUP && doNotCallBack)
            tvSubtitle.setText(LocalizationManager.getStringOrderDonePickupSubtitle(this));
        else if (deliveryType == DeliveryType.PICKUP)
            tvSubtitle.setText(LocalizationManager.getStringOrderDonePickupCallSubtitle(this));
        else if (deliveryType == DeliveryType.DELIVERY && doNotCallBack)
            tvSubtitle.setText(LocalizationManager.getStringOrderDoneDeliverySubtitle(this));
        else if (deliveryType == DeliveryType.DELIVERY)
            tvSubtitle.setText(LocalizationManager.getOrderDoneSubtitle(this));

        if (App.Companion.getLastOrder() != null) {
            tvOrderNumber.setText("Ваш заказ №" + App.Companion.getLastOrder().getName());
            tvTotalPrice.setText(Utils.formatMoney(App.Companion.getLastOrder().getTotalPrice()));

            // Accessories are appended to the list the order returns, so products and accessories
            // share one adapter, products first.
            List<ProductItemSimple> products = App.Companion.getLastOrder().getProductsList();
            products.addAll(App.Companion.getLastOrder().getAccessories());
            rvProducts.setAdapter(new OrdersProductsAdapter(products));

            // Logged on each call that finds a stored order.
            statisticsRepository.logOrderCreated(App.Companion.getLastOrder().getTotalPrice());

            // A null description hides the whole delivery price row instead of leaving it blank.
            if (App.Companion.getLastOrder().getDeliveryPriceDescription() != null) {
                tvDeliveryPrice.setText(App.Companion.getLastOrder().getDeliveryPriceDescription());
            }
            else {
                layoutDeliveryPrice.setVisibility(View.GONE);
            }
        }
    }

    private void setDataPush() {
        tvSubtitle.setText("Ваш заказ готов!");
        // Missing keys fall back to empty strings, so an unparsed message still shows the fixed
        // prefix with no number and an empty total.
        Map<String, String> orderInfo = parseOrderInfo();

        tvOrderNumber.setText("Ваш заказ " + orderInfo.getOrDefault("orderNumber", ""));
        tvTotalPrice.setText(orderInfo.getOrDefault("cost", ""));

        List<ProductItemSimple> products = new ArrayList<>();
        // The push carries no item list, so one synthetic row holds the point name and the cost.
        products.add(getDummyProduct(orderInfo.getOrDefault("pointName", ""), orderInfo.getOrDefault("cost", "")));
        rvProducts.setAdapter(new OrdersProductsAdapter(products));

        layoutDeliveryPrice.setVisibility(View.GONE);
    }

    /**
     * Builds a one-unit item with a fixed image so the adapter can show push data the same way as
     * a real product.
     */
    private ProductItemSimple getDummyProduct(String text, String cost) {
        ProductItemSimple product = new ProductItemSimple();
        product.setCount(1);
        product.setName(text);
        product.setPriceDescription(cost);
        product.setImgUrl("https://shop.example/about/img/icon.jpg");
        return product;
    }

    /**
     * Sends the locally stored profile fields, but only when the user is authorized and
     * authorization is enabled in the parameters. A successful answer is ignored, while a network
     * failure closes the screen through finish().
     */
    private void updateRemoteUserProfile() {
        // Обновлняет данные на сервере
        if (Settings.isAuthorized(this) && ParametersManager.isAuthorizationEnabled(this)) {
            UserInformationRequest request = new UserInformationRequest();
            request.setPhone(Settings.getUserPhone(getApplicationContext()));
            request.setName(Settings.getUserName(getApplicationContext()));
            request.setEmail(Settings.getUserEmail(getApplicationContext()));
            request.setSex(Settings.getUserSex(getApplicationContext()));
            request.setBirthDay(Settings.getUserDateOfBirth(getApplicationContext()));

            App.Companion.getApi().setUserInformation(request).enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    t.printStackTrace();
                    finish();
                }
            });
        }
    }

    /**
     * Requests the user's data by the stored phone and does nothing when the user is unauthorized
     * or the phone is null or empty. Any response goes to checkResponseSuccess, whose result is
     * ignored, and the profile push then follows. A network failure only logs, so the profile push
     * is skipped in that case.
     */
    private void updateLocalBalance() {
        if (!Settings.isAuthorized(this))
            return;
        String phone = Settings.getUserPhone(this);

        if (phone == null || phone.isEmpty())
            return;

        App.Companion.getApi().getUserInformation(new UserRequest(phone))
                .enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        Utils.checkResponseSuccess(OrderDoneActivity.this, response);
                        updateRemoteUserProfile();
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling and restarts the task through closeActivity.
        closeActivity();
    }

    private void closeActivity() {
        // A push may have started this screen in a new process that holds no project data yet, so
        // that way goes on through the splash, which loads it before the main screen.
        Intent intent = new Intent(this, openedFromPush ? SplashActivity.class : MainActivity.class);
        // CLEAR_TASK with NEW_TASK drops every activity in the task, this one included, so the
        // started screen becomes the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * With no stored phone the refresh is skipped and the screen closes at once. A successful
     * response replaces the orders in Repository before closing, and a network failure closes
     * without them. A response that checkResponseSuccess rejects leaves the screen open.
     */
    private void updateOrderList() {
        String phone = Settings.getUserPhone(this);
        if (phone == null || phone.isEmpty()) {
            onBackPressed();
            return;
        }
        App.Companion.getApi().getOrders(new GetOrdersRequest(phone))
                .enqueue(new Callback<ListResult<OrderInfo>>() {
                    @Override
                    public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                        if (Utils.checkResponseSuccess(OrderDoneActivity.this, response)) {
                            Repository.setOrders(response.body().getItems());
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                        t.printStackTrace();
                        onBackPressed();
                    }
                });
    }

    /**
     * Returns an empty map when the extra is null or empty, or when nothing matches. Example: "№18
     * (Кировская) 1234 р." gives orderNumber "№ 18", pointName "Кировская" and cost "1234 р.".
     * find() takes the first match anywhere in the text. The cost must be whole digits, so "1 234
     * р." or "12.50 р." gives no match.
     */
    private Map<String, String> parseOrderInfo() {
        String orderInfo = getIntent().getStringExtra("order_info");
        Map<String, String> result = new HashMap<>();

        if (orderInfo == null || orderInfo.isEmpty())
            return result;

        // Паттерн для "№18 (Кировская) 1234 р."
        Pattern pattern = Pattern.compile("№(\\d+) \\((.*?)\\) (\\d+) р\\.");
        Matcher matcher = pattern.matcher(orderInfo);

        if (matcher.find()) {
            // A space is added after the sign, so the title reads "Ваш заказ № 18".
            result.put("orderNumber", "№ " + matcher.group(1));
            result.put("pointName", matcher.group(2));
            result.put("cost", matcher.group(3) + " р.");
        }

        return result;
    }
}
