/*
 * Renders orders as expandable rows: date, total price, status, address, time and delivery type,
 * plus a nested RecyclerView listing the order's products. Theme colours from ColorManager and the
 * ParametersManager switches are applied once per holder in the ViewHolder constructor.
 * onBindViewHolder sets only the per-order data. Expansion state is stored on each OrderInfo, so a
 * row tap toggles it and a recycled holder shows the right state. expandOrder opens an order by id
 * from outside. Repeat and rate taps go to the OrdersListListener with the order at the holder's
 * current position.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.listener.OrdersListListener;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

    private List<OrderInfo> orders;
    private Context context;
    private OrdersListListener listener;
    /**
     * One pool shared by every nested products RecyclerView, so product rows from one order can be
     * reused in another. It is created in the adapter constructor, before any holder exists,
     * because ViewHolder reads it.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private TextView tvPrice;
        private RecyclerView rvProducts;
        private LinearLayout layoutProducts;
        private TextView tvStatus;
        private TextView tvRateOrder;
        private TextView tvTime;
        private TextView tvAddress;
        private ImageView iconQuestion;
        private TextView tvDeliveryType;
        private TextView tvAddressFrom;
        private TextView tvAddressTo;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tvDate);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            rvProducts = itemView.findViewById(R.id.rvProducts);
            layoutProducts = itemView.findViewById(R.id.layoutProducts);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvRateOrder = itemView.findViewById(R.id.tvRateOrder);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            iconQuestion = itemView.findViewById(R.id.iconQuestion);
            tvDeliveryType = itemView.findViewById(R.id.tvDeliveryType);
            tvAddressFrom = itemView.findViewById(R.id.tvAddressFrom);
            tvAddressTo = itemView.findViewById(R.id.tvAddressTo);

            ButtonOTF btnRepeatOrder = itemView.findViewById(R.id.btnRepeatOrder);
            View divider = itemView.findViewById(R.id.viewDivider);

            // Styling here runs once per holder, not once per bind, because it depends on settings
            // and theme colours rather than on the order.
            if (ParametersManager.isHideRepeatOrder(itemView.getContext())) btnRepeatOrder.setVisibility(View.GONE);
            // mutate() gives this view its own drawable state, so the colour filter does not reach
            // other views that use the same background resource.
            tvPrice.getBackground().mutate().setColorFilter(ColorManager.getDividerColor(), PorterDuff.Mode.SRC_IN);

            // The price text contrasts with the tinted background: white when the divider colour
            // is dark, black when it is light.
            if (Utils.isColorDark(ColorManager.getDividerColor())) {
                tvPrice.setTextColor(Color.WHITE);
            } else {
                tvPrice.setTextColor(Color.BLACK);
            }
            divider.setBackgroundColor(ColorManager.getDividerColor());

            tvDate.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvStatus.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvAddress.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
            tvTime.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));

            tvRateOrder.setTextColor(ColorManager.getAccentColor(itemView.getContext()));
            tvDeliveryType.setTextColor(ColorManager.getAccentColor(itemView.getContext()));
            tvAddressFrom.setTextColor(ColorManager.getAccentColor(itemView.getContext()));
            tvAddressTo.setTextColor(ColorManager.getAccentColor(itemView.getContext()));

            iconQuestion.setColorFilter(ColorManager.getAccentColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);

            rvProducts.setRecycledViewPool(recycledViewPool);

            // The position is read at click time, so the listener gets the order the holder shows
            // at that moment.
            btnRepeatOrder.setOnClickListener(view -> listener.onRepeatOrderClick(orders.get(getAdapterPosition())));
            tvRateOrder.setOnClickListener(view -> listener.onRateOrderClick(orders.get(getAdapterPosition())));
        }
    }

    public OrdersAdapter(Context context, List<OrderInfo> orders, OrdersListListener listener) {

        this.orders = orders;
        this.context = context;
        this.listener = listener;

        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public OrdersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order, viewGroup, false);
        return new OrdersAdapter.ViewHolder(v);
    }

    /**
     * The three known delivery type strings get fuller captions. Any other non-empty value is
     * shown after a generic prefix, and an empty string gives a "no information" caption. A null
     * type is not equal to "" under Objects.equals, so it takes the prefix branch and shows "Тип
     * доставки: null".
     */
    private void applyDeliveryLogic(@NonNull ViewHolder viewHolder, OrderInfo orderInfo) {
        if (!Objects.equals(orderInfo.getDeliveryType(), "")) {
            if (Objects.equals(orderInfo.getDeliveryType(), "В зале")) {
                viewHolder.tvDeliveryType.setText("Заказ осуществлялся в зале");
            } else if (Objects.equals(orderInfo.getDeliveryType(), "Самовывоз")) {
                viewHolder.tvDeliveryType.setText("Самовывоз из точки");
            } else if (Objects.equals(orderInfo.getDeliveryType(), "Доставка")) {
                viewHolder.tvDeliveryType.setText("Доставка на адрес");
            } else {
                viewHolder.tvDeliveryType.setText("Тип доставки: " + orderInfo.getDeliveryType());
            }
        } else {
            viewHolder.tvDeliveryType.setText("Нет информации о виде доставки");
        }
    }

    /**
     * The pickup point address shows for any non-delivery order that has one. The delivery address
     * shows only for "Доставка" orders with a non-empty value. Every hiding branch also clears the
     * text, so a recycled holder keeps nothing from the previous order.
     */
    private void applyAddressLogic(@NonNull ViewHolder viewHolder, OrderInfo orderInfo) {
        if (!Objects.equals(orderInfo.getAddressFrom(), "") && !Objects.equals(orderInfo.getDeliveryType(), "Доставка")) {
            viewHolder.tvAddressFrom.setText("Адрес точки: " + orderInfo.getAddressFrom());
            viewHolder.tvAddressFrom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvAddressFrom.setText("");
            viewHolder.tvAddressFrom.setVisibility(View.GONE);
        }

        if (Objects.equals(orderInfo.getDeliveryType(), "Доставка")) {
            if (!Objects.equals(orderInfo.getAddressTo(), "")) {
                viewHolder.tvAddressTo.setText("Адрес доставки: " + orderInfo.getAddressTo());
                viewHolder.tvAddressTo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvAddressTo.setText("");
                viewHolder.tvAddressTo.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvAddressTo.setText("");
            viewHolder.tvAddressTo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersAdapter.ViewHolder viewHolder, final int position) {

        OrderInfo orderInfo = orders.get(position);

        // Removes every occurrence of "оформлен " from the date description and shows the rest as
        // the date.
        viewHolder.tvDate.setText(orderInfo.getDateDescription().replace("оформлен ", ""));

        applyDeliveryLogic(viewHolder, orderInfo);
        applyAddressLogic(viewHolder, orderInfo);

        viewHolder.tvPrice.setText(Utils.formatMoney(orderInfo.getTotalPrice()));

        // A new layout manager and products adapter are made on every bind, so the nested rows
        // always belong to this order. Products and additional products go to
        // OrdersProductsAdapter separately.
        viewHolder.rvProducts.setLayoutManager(new LinearLayoutManager(context));
        OrdersProductsAdapter adapter = new OrdersProductsAdapter(orderInfo.getProductsList(), orderInfo.getAdditionalProducts());
        viewHolder.rvProducts.setAdapter(adapter);

        String address = orderInfo.getAddress();
        String time = orderInfo.getTime();

        // getAddress and getTime are dereferenced directly. An empty string hides the matching
        // view.
        if (!address.isEmpty()) {
            viewHolder.tvAddress.setVisibility(View.VISIBLE);
            viewHolder.tvAddress.setText(address);
        } else {
            viewHolder.tvAddress.setVisibility(View.GONE);
        }
        if (!time.isEmpty()) {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setText(time);
        } else {
            viewHolder.tvTime.setVisibility(View.GONE);
        }

        // The status text is blank when there is none or when settings hide statuses. The text is
        // cleared rather than the view hidden, so the view keeps its place in the layout.
        if (orderInfo.getStatusDescription() != null && !ParametersManager.isHideStatus(viewHolder.itemView.getContext()))
            viewHolder.tvStatus.setText(orderInfo.getStatusDescription());
        else viewHolder.tvStatus.setText("");

        // Visibility follows the stored flag, so a recycled holder shows the expansion this order
        // last had.
        if (orderInfo.isExpanded())
            viewHolder.layoutProducts.setVisibility(View.VISIBLE);
        else viewHolder.layoutProducts.setVisibility(View.GONE);

        if (orderInfo.isReviewAvailable())
            viewHolder.tvRateOrder.setVisibility(View.VISIBLE);
        else viewHolder.tvRateOrder.setVisibility(View.GONE);

        // The flag is read before it is flipped, to pick collapse or expand, then flipped on the
        // model. The listener captures this bind's orderInfo, and the next bind replaces it.
        viewHolder.itemView.setOnClickListener(view -> {
            if (orderInfo.isExpanded())
                Utils.collapse(viewHolder.layoutProducts, -1);
            else Utils.expand(viewHolder.layoutProducts, 0);

            orderInfo.setExpanded(!orderInfo.isExpanded());
        });
    }

    /**
     * Scans for the first order whose id equals orderID. If there is none, nothing changes.
     * Otherwise the flag is set and notifyItemChanged rebinds that row, so the product layout
     * opens. With ids [5, 9, 9] and orderID 9, only index 1 is expanded.
     */
    public void expandOrder(int orderID) {
        OptionalInt orderIndex = IntStream.range(0, orders.size()).filter(i -> orders.get(i).getId() == orderID).findFirst();
        if (orderIndex.isPresent()) {
            orders.get(orderIndex.getAsInt()).setExpanded(true);
            notifyItemChanged(orderIndex.getAsInt());
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
