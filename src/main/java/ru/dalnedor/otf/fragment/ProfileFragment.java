/*
 * Builds the profile screen from stored settings and the repository's order list, fetches the
 * bonus balance in the background, and opens the QR code, notifications, addresses and
 * subscription screens. The fragment is also the orders adapter's listener. Repeating an order
 * fills the basket from the current menu and switches MainActivity to the basket. Rating an order
 * opens a dialog whose answer is posted as a review. The static expandOrderId is read and cleared
 * once per view creation, and the network callbacks that touch views first check getView().
 */
package ru.dalnedor.otf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.AddressActivity;
import ru.dalnedor.otf.App;
import ru.dalnedor.otf.MainActivity;
import ru.dalnedor.otf.NotificationListActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.OrdersAdapter;
import ru.dalnedor.otf.core.listener.OrdersListListener;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.request.ReviewRequest;
import ru.dalnedor.otf.core.model.request.UserRequest;
import ru.dalnedor.otf.core.model.response.BonusResponse;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.ui.subscription.SubscriptionActivity;

/**
 * Name, phone and bonuses, the ways to the QR code, notifications, addresses and subscription,
 * and the order history.
 */
public class ProfileFragment extends Fragment implements OrdersListListener {

    /** Order to expand when the profile opens (the catalog's "Перейти"); used once. */
    public static Integer expandOrderId;

    /**
     * View references are set in onViewCreated and point at the latest inflated view, which is why
     * the async callbacks check getView() before using them.
     */
    private NestedScrollView layout;
    private RecyclerView rvOrders;
    private LinearLayout layoutBonuses;
    private TextView tvBonuses;
    private TextView tvBonusesBurn;
    /**
     * Built in onViewCreated over Repository.getOrders(); expandAndShowOrder relies on it already
     * existing.
     */
    private OrdersAdapter ordersAdapter;

    public ProfileFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to container to the fragment manager.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        layout = view.findViewById(R.id.layout);
        rvOrders = view.findViewById(R.id.rvOrders);
        layoutBonuses = view.findViewById(R.id.layoutBonuses);
        tvBonuses = view.findViewById(R.id.tvBonuses);
        tvBonusesBurn = view.findViewById(R.id.tvBonusesBurn);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvPhone = view.findViewById(R.id.tvPhone);
        TextView tvEmptyOrders = view.findViewById(R.id.tvEmptyOrders);
        // setColors reads the layout and tvBonuses fields, so it must run after the findViewById
        // calls above; moved earlier it would hit null fields.
        setColors(view);

        String phone = Settings.getUserPhone(context);
        tvName.setText(Settings.getUserName(context));
        // A stored "79001234567" is shown as "+79001234567"; null or empty gives a blank line
        // rather than a lone "+".
        tvPhone.setText(phone == null || phone.isEmpty() ? "" : "+" + phone);
        // The bonus block is only made visible by a successful answer in loadBonuses, so with
        // bonuses off or no reply it keeps its layout state.
        if (ParametersManager.isBonusEnabled(context)) loadBonuses(phone);

        // Replaces the activity's container with QrCodeFragment and puts the transaction on the
        // back stack, so Back returns to this profile.
        view.findViewById(R.id.btnQrCode).setOnClickListener(v -> requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, QrCodeFragment.class, null)
                .setReorderingAllowed(true)
                .addToBackStack("replacement")
                .commit());
        // Opening the list clears MainActivity's profile badge at once; the cast means this
        // fragment must be hosted by MainActivity.
        view.findViewById(R.id.btnNotifications).setOnClickListener(v -> {
            startActivity(new Intent(requireContext(), NotificationListActivity.class));
            ((MainActivity) requireActivity()).removeProfileBadge();
        });
        view.findViewById(R.id.btnAddresses).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), AddressActivity.class)));
        View btnSubscription = view.findViewById(R.id.btnSubscription);
        // With subscription mode off the button is GONE, so it takes no space.
        btnSubscription.setVisibility(ParametersManager.isSubscriptionModeEnabled(context) ? View.VISIBLE : View.GONE);
        btnSubscription.setOnClickListener(v ->
                startActivity(new Intent(requireContext(), SubscriptionActivity.class)));

        // The empty label is decided once here and does not follow later changes to the list.
        List<OrderInfo> orders = Repository.getOrders();
        tvEmptyOrders.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        rvOrders.setLayoutManager(new LinearLayoutManager(context));
        // Passing this makes onRepeatOrderClick and onRateOrderClick the handlers for the order
        // rows.
        ordersAdapter = new OrdersAdapter(context, orders, this);
        rvOrders.setAdapter(ordersAdapter);

        if (expandOrderId != null) {
            // Copied and cleared before use, so the request is used only once: a later recreation
            // of the view will not expand and scroll again.
            int orderId = expandOrderId;
            expandOrderId = null;
            expandAndShowOrder(orderId);
        }
    }

    private void setColors(View view) {
        Context context = requireContext();
        int textColor = ColorManager.getBackgroundTextColor(context);
        int secondaryColor = ColorManager.getBackgroundSecondaryTextColor(context);
        layout.setBackgroundColor(ColorManager.getBackgroundColor(context));
        ((TextView) view.findViewById(R.id.tvName)).setTextColor(textColor);
        ((TextView) view.findViewById(R.id.tvOrdersTitle)).setTextColor(textColor);
        // Phone, bonus title, burn warning and empty-orders text share the secondary colour, while
        // the name and orders title use the main text colour and the balance uses the accent.
        for (int id : new int[]{R.id.tvPhone, R.id.tvBonusesTitle, R.id.tvBonusesBurn, R.id.tvEmptyOrders}) {
            ((TextView) view.findViewById(id)).setTextColor(secondaryColor);
        }
        tvBonuses.setTextColor(ColorManager.getAccentColor(context));
    }

    private void loadBonuses(String phone) {
        // Without a phone no request is sent and the bonus block is left as laid out.
        if (phone == null || phone.isEmpty()) return;
        App.Companion.getApi().getUserBonusInformation(new UserRequest(phone)).enqueue(new Callback<BonusResponse>() {
            @Override
            public void onResponse(Call<BonusResponse> call, Response<BonusResponse> response) {
                BonusResponse body = response.body();
                // Quits if the view was destroyed while waiting, since the fields would then point
                // at detached views; also quits on a missing body or an unsuccessful flag.
                if (getView() == null || body == null || !body.isSuccess()) return;
                layoutBonuses.setVisibility(View.VISIBLE);
                tvBonuses.setText(Utils.formatBonuses(body.getBonuses()));
                // The burn text comes from the same bonus data; an empty string hides the line
                // instead of leaving a blank row.
                String burnWarning = Utils.formatStringOfBonuses(body.getBonuses());
                tvBonusesBurn.setText(burnWarning);
                tvBonusesBurn.setVisibility(burnWarning.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(Call<BonusResponse> call, Throwable t) {
                // A failed request is only logged; the user sees no error and the bonus block is
                // not shown.
                t.printStackTrace();
            }
        });
    }

    /** Expands the order and scrolls the page to it once the list is laid out. */
    private void expandAndShowOrder(int orderId) {
        // The adapter is told first so the row is expanded when bound; the position is then found
        // by matching ids in Repository.getOrders(), the same source the adapter's list came from.
        ordersAdapter.expandOrder(orderId);
        List<OrderInfo> orders = Repository.getOrders();
        // If no order has the id, the loop ends without posting and the page does not scroll.
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getId() != orderId) continue;
            int position = i;
            // Posted so it runs after the pending layout pass; before that, findViewByPosition
            // returns null and nothing would scroll.
            layout.post(() -> {
                View item = rvOrders.getLayoutManager() != null ? rvOrders.getLayoutManager().findViewByPosition(position) : null;
                // The target adds the row's offset inside the list to the list's top: a list at
                // 600 px with the row at 240 px scrolls to 840. A row that is not laid out leaves
                // the page where it is.
                if (item != null) layout.smoothScrollTo(0, rvOrders.getTop() + item.getTop());
            });
            return;
        }
    }

    /** Puts the order's products (from the current menu) back into the basket. */
    @Override
    public void onRepeatOrderClick(OrderInfo order) {
        // The stop list holds product ids as strings, hence String.valueOf in the check below.
        List<String> stopList = Settings.getStopList(requireContext());
        int added = 0;
        for (ProductItemSimple item : order.getProductsList()) {
            // Products are taken from the current menu, not from the order; an item no longer on
            // the menu comes back null and is skipped.
            ProductItem product = Repository.getProductFromMenuById(item.getId());
            if (product == null || stopList.contains(String.valueOf(product.getId()))) continue;
            // A stored count of 0 or below is raised to 1, so each line that passes the checks
            // adds at least one unit.
            App.Companion.getBasket().addProduct(product, Math.max(item.getCount(), 1));
            // Counts lines, not units: an order of 3 × A and 2 × B gives 2 when both are
            // available.
            added++;
        }
        // When nothing was added, a dialog is shown, the user stays on the profile and the basket
        // badge is not touched.
        if (added == 0) {
            MessageManager.showDialog(requireContext(), getString(R.string.profile_repeat_unavailable));
            return;
        }
        MainActivity mainActivity = (MainActivity) requireActivity();
        // The badge is updated before switching, so the basket tab already shows the new count.
        mainActivity.updateBasketBadge();
        mainActivity.goToBasket();
    }

    @Override
    public void onRateOrderClick(OrderInfo order) {
        Context context = requireContext();
        // Converts 16 dp to pixels, so at density 2.0 this is 32 px. It is used on the left, top
        // and right, with no bottom padding above the buttons.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, 0);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Whole stars only, from 1 to 5, starting at 5.
        ratingBar.setStepSize(1);
        ratingBar.setRating(5);
        ratingBar.setProgressTintList(ColorStateList.valueOf(ColorManager.getAccentColor(context)));
        content.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText etComment = new EditText(context);
        etComment.setHint(R.string.profile_rate_comment);
        content.addView(etComment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The dialog theme follows the brightness of the configured background.
        int style = Utils.isColorDark(ColorManager.getBackgroundColor(context)) ? R.style.DialogDark : R.style.DialogLight;
        // The rating is read when Send is pressed, and a bar dragged to 0 stars is sent as 1.
        AlertDialog dialog = new AlertDialog.Builder(context, style)
                .setTitle(R.string.profile_rate_title)
                .setView(content)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.profile_rate_send, (d, which) ->
                        sendReview(order, Math.max(1, (int) ratingBar.getRating()), etComment.getText().toString()))
                .create();
        // The buttons exist only once the dialog is shown, so their accent colour is set in the
        // show listener.
        dialog.setOnShowListener(d -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ColorManager.getAccentColor(context));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ColorManager.getAccentColor(context));
        });
        dialog.show();
    }

    private void sendReview(OrderInfo order, int rating, String comment) {
        // The phone is read from settings at send time rather than when the dialog opened.
        String phone = Settings.getUserPhone(requireContext());
        ReviewRequest request = new ReviewRequest(phone, order.getId(), rating, comment);
        App.Companion.getApi().saveReview(request).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // A reply that arrives after the fragment's view is gone is dropped without a
                // message.
                if (getView() == null) return;
                // The thanks dialog only follows a response that Utils.checkResponseSuccess
                // accepts.
                if (Utils.checkResponseSuccess(requireActivity(), response)) {
                    MessageManager.showDialog(requireContext(), getString(R.string.profile_rate_thanks));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
                // The stack trace is logged even when the view is gone; only the dialog needs a
                // live view.
                if (getView() == null) return;
                MessageManager.showErrorDialog(requireContext(), t.getLocalizedMessage());
            }
        });
    }
}
