/*
 * Basket screen: lists the lines of the shared App basket, switches between delivery and pickup,
 * picks an address or pickup point and a time, and sends the order. onViewCreated finds the views
 * and sets the listeners once. onResume re-binds the address, time, sum and stop list, because
 * these may have changed in AddressActivity, MapActivity or elsewhere. All basket state lives in
 * App.Companion's basket; after a delivery-type change MainActivity.updateBasket is asked to
 * recompute it, and updateBasketViews redraws the lines and total. Stop-list and order requests go
 * through Retrofit callbacks, which check getView before touching any view.
 */
package ru.dalnedor.otf.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.AddressActivity;
import ru.dalnedor.otf.App;
import ru.dalnedor.otf.MainActivity;
import ru.dalnedor.otf.MapActivity;
import ru.dalnedor.otf.OrderDoneActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.DateTimePickerDialog;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.Basket;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.model.response.CreateOrderResult;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.model.PickupPoint;
import ru.dalnedor.otf.data.model.request.PerformOrderRequest;
import ru.dalnedor.otf.data.model.request.StopListByAddressRequest;
import ru.dalnedor.otf.data.model.request.StopListByPointRequest;
import ru.dalnedor.otf.data.model.response.StopListResponse;

/**
 * The basket's lines and the server's sum, delivery or pickup, the time and the order.
 */
public class BasketFragment extends Fragment {

    private RecyclerView rvBasket;
    private TextView tvEmptyBasket;
    private TextView tvAddress;
    private TextView tvTime;
    private TextView tvTotalPrice;
    private RadioGroup rgDeliveryType;
    private ButtonOTF btnAddress;
    private ButtonOTF btnTime;
    private ButtonOTF btnOrder;
    private LinesAdapter linesAdapter;
    /**
     * The picker's last text. It is reused while the basket still holds a timestamp, so the label
     * keeps the picker's wording instead of a reformatted date.
     */
    private String selectedTimeText;

    public BasketFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basket, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvBasket = view.findViewById(R.id.rvBasket);
        tvEmptyBasket = view.findViewById(R.id.tvEmptyBasket);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvTime = view.findViewById(R.id.tvTime);
        tvTotalPrice = view.findViewById(R.id.tvTotalPrice);
        rgDeliveryType = view.findViewById(R.id.rgDeliveryType);
        btnAddress = view.findViewById(R.id.btnAddress);
        btnTime = view.findViewById(R.id.btnTime);
        btnOrder = view.findViewById(R.id.btnOrder);
        setColors(view);

        // The adapter keeps the list that getProducts returned at this point; updateBasketViews
        // only notifies it and does not pass a new list.
        linesAdapter = new LinesAdapter(App.Companion.getBasket().getProducts());
        rvBasket.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvBasket.setAdapter(linesAdapter);

        // Checked before the listener is set, so restoring the state changes nothing.
        rgDeliveryType.check(App.Companion.getBasket().getDeliveryType() == DeliveryType.PICKUP ? R.id.rbPickup : R.id.rbDelivery);
        rgDeliveryType.setOnCheckedChangeListener((group, checkedId) -> {
            Basket basket = App.Companion.getBasket();
            DeliveryType type = checkedId == R.id.rbPickup ? DeliveryType.PICKUP : DeliveryType.DELIVERY;
            // If the checked button already matches the basket's type, nothing is cleared or
            // reloaded.
            if (type == basket.getDeliveryType()) return;
            basket.setDeliveryType(type);
            // The chosen time was checked against the other type's minimum time.
            basket.setDeliveryTimeTimestamp(null);
            // The basket is changed first, so bindDelivery, bindTime and loadStopList all read the
            // new type; with the timestamp now null, bindTime shows the new type's nearest-time
            // text.
            bindDelivery();
            bindTime(null);
            loadStopList();
            ((MainActivity) requireActivity()).updateBasket();
        });

        btnAddress.setOnClickListener(v -> {
            // Pickup points are chosen in MapActivity and delivery addresses in AddressActivity;
            // the choice is shown when onResume runs on return.
            boolean pickup = App.Companion.getBasket().getDeliveryType() == DeliveryType.PICKUP;
            startActivity(new Intent(requireContext(), pickup ? MapActivity.class : AddressActivity.class));
        });
        // The dialog receives the current delivery type and passes its chosen text to bindTime.
        btnTime.setOnClickListener(v -> new DateTimePickerDialog(requireContext(), this::bindTime,
                App.Companion.getBasket().getDeliveryType()).show());
        btnOrder.setOnClickListener(v -> makeOrder());

        ((MainActivity) requireActivity()).updateBasket();
    }

    /** The address or point may have been chosen in AddressActivity or MapActivity. */
    @Override
    public void onResume() {
        super.onResume();
        bindDelivery();
        bindTime(null);
        updateBasketViews();
        // Runs on every resume, so a newly chosen point or address gets its own stop list.
        loadStopList();
    }

    /** Lines and the server's sum; call after App.basket.update. */
    public void updateBasketViews() {
        // Without a view, the view fields and the adapter belong to a destroyed layout or are not
        // yet set, so nothing is drawn.
        if (getView() == null) return;
        Basket basket = App.Companion.getBasket();
        linesAdapter.notifyDataSetChanged();
        tvEmptyBasket.setVisibility(basket.getCountProducts() == 0 ? View.VISIBLE : View.GONE);
        // Shows the basket's total, formatted by Utils.formatMoney.
        tvTotalPrice.setText(Utils.formatMoney(basket.getTotalPrice()));
    }

    private void setColors(View view) {
        Context context = requireContext();
        int textColor = ColorManager.getBackgroundTextColor(context);
        int secondaryColor = ColorManager.getBackgroundSecondaryTextColor(context);
        ColorStateList accent = ColorStateList.valueOf(ColorManager.getAccentColor(context));

        view.findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(context));
        // These five text views use the main text colour; the empty-basket text and the time title
        // below use the secondary colour.
        for (int id : new int[]{R.id.tvTitle, R.id.tvAddress, R.id.tvTime, R.id.tvTotalPriceTitle, R.id.tvTotalPrice}) {
            ((TextView) view.findViewById(id)).setTextColor(textColor);
        }
        tvEmptyBasket.setTextColor(secondaryColor);
        ((TextView) view.findViewById(R.id.tvTimeTitle)).setTextColor(secondaryColor);
        for (int id : new int[]{R.id.rbDelivery, R.id.rbPickup}) {
            RadioButton radioButton = view.findViewById(id);
            radioButton.setTextColor(textColor);
            radioButton.setButtonTintList(accent);
        }
        for (int id : new int[]{R.id.viewDivider1, R.id.viewDivider2, R.id.viewDivider3}) {
            // The divider colour does not depend on the context.
            view.findViewById(id).setBackgroundColor(ColorManager.getDividerColor());
        }
    }

    private void bindDelivery() {
        Basket basket = App.Companion.getBasket();
        if (basket.getDeliveryType() == DeliveryType.PICKUP) {
            PickupPoint point = basket.getPickupPoint();
            // For a chosen point, the label reads "name, address".
            tvAddress.setText(point == null ? getString(R.string.basket_no_point) : point.getName() + ", " + point.getAddress());
            btnAddress.setText(R.string.basket_choose_point);
        } else {
            Address address = basket.getDeliveryAddress();
            tvAddress.setText(address == null ? getString(R.string.basket_no_address) : address.getFullAddress());
            // The button offers to add an address when none is set and to change it otherwise.
            btnAddress.setText(address == null ? R.string.basket_add_address : R.string.basket_change_address);
        }
    }

    /**
     * Shows the picker's text, or else the basket's time (null timestamp = the nearest time). The
     * picker itself sets the basket's timestamp.
     */
    private void bindTime(@Nullable String selectedText) {
        Context context = requireContext();
        Basket basket = App.Companion.getBasket();
        boolean pickup = basket.getDeliveryType() == DeliveryType.PICKUP;
        // Each delivery type has its own picker mode; DISABLED hides only the button, while tvTime
        // still shows the nearest or stored time.
        int mode = pickup ? ParametersManager.getDateTimePickup(context) : ParametersManager.getDateTimeDelivery(context);
        btnTime.setVisibility(mode == DateTimePickerDialog.DISABLED ? View.GONE : View.VISIBLE);

        // Cases in order: new text from the picker is shown and remembered; with a timestamp and
        // remembered text, that text is reused; with only a timestamp, it is formatted; with no
        // timestamp, the nearest-time text for the type is shown.
        if (selectedText != null) {
            selectedTimeText = selectedText;
            tvTime.setText(selectedText);
        } else if (basket.getDeliveryTimeTimestamp() != null && selectedTimeText != null) {
            tvTime.setText(selectedTimeText);
        } else if (basket.getDeliveryTimeTimestamp() != null) {
            String timezone = ParametersManager.getTimezone(context);
            // A null or empty timezone parameter falls back to the device zone; an unknown zone ID
            // makes ZoneId.of throw.
            ZoneId zoneId = (timezone != null && !timezone.isEmpty()) ? ZoneId.of(timezone) : ZoneId.systemDefault();
            // The pattern gives the day, the Russian month name and a 24-hour time, so 6 pm shows
            // as 18:00.
            tvTime.setText(DateTimeFormatter.ofPattern("d MMMM, HH:mm", new Locale("ru"))
                    .format(Instant.ofEpochSecond(basket.getDeliveryTimeTimestamp()).atZone(zoneId)));
        } else {
            tvTime.setText(pickup ? R.string.nearest_time_pickup : R.string.nearest_time);
        }
    }

    /** The stop list of the chosen pickup point or of the point serving the delivery address. */
    private void loadStopList() {
        Basket basket = App.Companion.getBasket();
        Call<StopListResponse> call;
        if (basket.getDeliveryType() == DeliveryType.PICKUP) {
            // Without a point or address no request is sent, and the stored stop list stays as it
            // was.
            if (basket.getPickupPoint() == null) return;
            call = App.Companion.getApi().getPointStopListByPoint(new StopListByPointRequest(basket.getPickupPoint().getId()));
        } else {
            if (basket.getDeliveryAddress() == null) return;
            call = App.Companion.getApi().getPointStopListByAddress(new StopListByAddressRequest(basket.getDeliveryAddress()));
        }
        // The application context is taken now because the callback may run after the fragment has
        // detached; the callback touches no views.
        Context appContext = requireContext().getApplicationContext();
        call.enqueue(new Callback<StopListResponse>() {
            @Override
            public void onResponse(Call<StopListResponse> call, Response<StopListResponse> response) {
                StopListResponse body = response.body();
                // A missing body or an unsuccessful answer leaves the stored stop list unchanged.
                if (body == null || !body.isSuccess()) return;
                // Stopped products are saved through Settings, and stopped modifiers are kept in
                // Repository.
                Settings.setStopList(body.getProducts(), appContext);
                Repository.setModifiersInStop(body.getModifiers());
            }

            @Override
            public void onFailure(Call<StopListResponse> call, Throwable t) {
                // Failures are only logged; the previous stop list stays in use.
                t.printStackTrace();
            }
        });
    }

    private void makeOrder() {
        Context context = requireContext();
        Basket basket = App.Companion.getBasket();
        // The checks run in order, and the first one that fails shows its message and stops: empty
        // basket, then a missing address for delivery, then a missing point for pickup.
        if (basket.getCountProducts() == 0) {
            MessageManager.showErrorDialog(context, getString(R.string.basket_empty));
            return;
        }
        if (basket.getDeliveryType() == DeliveryType.DELIVERY && basket.getDeliveryAddress() == null) {
            MessageManager.showErrorDialog(context, getString(R.string.basket_need_address));
            return;
        }
        if (basket.getDeliveryType() == DeliveryType.PICKUP && basket.getPickupPoint() == null) {
            MessageManager.showErrorDialog(context, getString(R.string.basket_need_point));
            return;
        }

        // Read once and used twice: in the request and as the "confirmToCall" extra for
        // OrderDoneActivity.
        boolean doNotCallBack = ParametersManager.isOrderWithoutConfirmationEnabled(context);
        PerformOrderRequest request = new PerformOrderRequest(basket.toBasketObject(true));
        request.setPhone(Settings.getUserPhone(context));
        request.setName(Settings.getUserName(context));
        // The request combines the basket's object with the stored user phone and name and the
        // basket comment.
        request.setComment(basket.getComment());
        request.setDoNotCallBack(doNotCallBack);
        List<Integer> paymentTypes = ParametersManager.getParameters(context).getPaymentTypes();
        // The first payment type from the parameters is sent; with none configured, no payment
        // type is set.
        if (paymentTypes != null && !paymentTypes.isEmpty()) request.setPaymentType(paymentTypes.get(0));

        // One order per tap: the button waits for the answer.
        btnOrder.setEnabled(false);
        App.Companion.getApi().performOrder(request).enqueue(new Callback<CreateOrderResult>() {
            @Override
            public void onResponse(Call<CreateOrderResult> call, Response<CreateOrderResult> response) {
                // If the view is gone, the callback stops; the disabled button went with that
                // view.
                if (getView() == null) return;
                btnOrder.setEnabled(true);
                // The button is enabled again before the check, so after a rejected answer the
                // user can tap again.
                if (!Utils.checkResponseSuccess(requireActivity(), response)) return;
                CreateOrderResult result = response.body();
                // The result is kept in App, and its minutes are saved through Settings before
                // OrderDoneActivity starts.
                App.Companion.setLastOrder(result);
                Settings.setOrderTimerMinutes(result.getMinutes(), requireContext());
                Intent intent = new Intent(requireContext(), OrderDoneActivity.class);
                // The type is sent as its enum ordinal, so the receiver has to read it with the
                // same DeliveryType order.
                intent.putExtra("deliveryType", App.Companion.getBasket().getDeliveryType().ordinal());
                intent.putExtra("confirmToCall", doNotCallBack);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<CreateOrderResult> call, Throwable t) {
                t.printStackTrace();
                if (getView() == null) return;
                btnOrder.setEnabled(true);
                // Network failures show the throwable's localized message in an error dialog.
                MessageManager.showErrorDialog(requireContext(), t.getLocalizedMessage());
            }
        });
    }

    /** Basket lines: name, modifiers, count and the line's sum. */
    private static class LinesAdapter extends RecyclerView.Adapter<LinesAdapter.ViewHolder> {

        private final List<ProductItem> lines;

        static class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvName;
            private final TextView tvModifiers;
            private final TextView tvCount;
            private final TextView tvPrice;

            private ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                tvModifiers = itemView.findViewById(R.id.tvModifiers);
                tvCount = itemView.findViewById(R.id.tvCount);
                tvPrice = itemView.findViewById(R.id.tvPrice);
            }
        }

        /**
         * Keeps the given list reference, so later changes to that list appear after a notify.
         */
        private LinesAdapter(List<ProductItem> lines) {
            this.lines = lines;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basket_line, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            ProductItem line = lines.get(position);

            List<String> modNames = new ArrayList<>();
            // The unit price is the product price plus each modifier's price times its count. For
            // example, a price of 200 with a modifier of 30 × 2 gives 260, and a count of 3 gives
            // 780, unless the server's line price is above zero.
            float unitPrice = line.getPrice();
            for (SimpleModItem mod : line.getSelectedModifiers()) {
                // A modifier with a count above 1 shows as "Name × count"; a single one shows by
                // name only.
                modNames.add(mod.getCount() > 1 ? mod.getName() + " × " + mod.getCount() : mod.getName());
                unitPrice += mod.getPrice() * mod.getCount();
            }
            // The server's line sum once updateBasket answered, else the menu prices.
            float linePrice = line.getLinePrice() > 0 ? line.getLinePrice() : unitPrice * line.getCount();

            holder.tvName.setText(line.getName());
            holder.tvModifiers.setText(String.join(", ", modNames));
            // The modifier row is hidden when the line has no modifiers.
            holder.tvModifiers.setVisibility(modNames.isEmpty() ? View.GONE : View.VISIBLE);
            // The count is formatted through the basket_line_count string resource.
            holder.tvCount.setText(context.getString(R.string.basket_line_count, line.getCount()));
            holder.tvPrice.setText(Utils.formatMoney(linePrice));

            holder.tvName.setTextColor(ColorManager.getBackgroundTextColor(context));
            holder.tvPrice.setTextColor(ColorManager.getBackgroundTextColor(context));
            holder.tvModifiers.setTextColor(ColorManager.getBackgroundSecondaryTextColor(context));
            holder.tvCount.setTextColor(ColorManager.getBackgroundSecondaryTextColor(context));
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
