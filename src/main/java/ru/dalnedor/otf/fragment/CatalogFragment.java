/*
 * Menu tab: a catalog grid built from Repository, with big cards when the parameters enable them,
 * a horizontal strip of the user's orders, and a basket widget. Tapping a product opens
 * NewProductActivity with the product as JSON. On RESULT_OK, MainActivity is asked to refresh the
 * basket and its badge, and then calls updateBasketWidget back. The orders strip is drawn from the
 * Repository cache, and again after each successful reload from the server. Several paths cast the
 * host to MainActivity, so the fragment needs that activity.
 */
package ru.dalnedor.otf.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.App;
import ru.dalnedor.otf.MainActivity;
import ru.dalnedor.otf.NewProductActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.CatalogAdapter;
import ru.dalnedor.otf.core.adapter.ExpectedOrderAdapter;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.request.GetOrdersRequest;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;

/**
 * The menu (categories, products, constructors, big cards), the orders of the last minutes and
 * the basket widget.
 */
public class CatalogFragment extends Fragment {

    private RecyclerView rvCatalog;
    private RecyclerView rvExpectedOrders;
    private MaterialCardView layoutBasketWidget;
    private TextView tvBasketCount;
    private TextView tvBasketSum;

    // A product added in the product card changes the basket, so its price and badge are refreshed.
    private final ActivityResultLauncher<Intent> productLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // By the time the result arrives, getActivity may be null or another host; the
                // instanceof check covers both cases.
                if (result.getResultCode() == Activity.RESULT_OK && getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.updateBasket();
                    mainActivity.updateBasketBadge();
                }
            });

    public CatalogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvCatalog = view.findViewById(R.id.rvCatalog);
        rvExpectedOrders = view.findViewById(R.id.rvExpectedOrders);
        layoutBasketWidget = view.findViewById(R.id.layoutBasketWidget);
        tvBasketCount = view.findViewById(R.id.tvBasketCount);
        tvBasketSum = view.findViewById(R.id.tvBasketSum);

        view.findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(requireContext()));
        layoutBasketWidget.setCardBackgroundColor(ColorManager.getAccentColor(requireContext()));
        tvBasketCount.setTextColor(ColorManager.getAccentTextColor(requireContext()));
        tvBasketSum.setTextColor(ColorManager.getAccentTextColor(requireContext()));
        // Tapping the widget asks MainActivity to switch to the basket.
        layoutBasketWidget.setOnClickListener(v -> ((MainActivity) requireActivity()).goToBasket());

        boolean bigCards = ParametersManager.isBigCardEnabled(requireContext());
        CatalogAdapter adapter = new CatalogAdapter(Repository.getCatalogItems(bigCards), bigCards, this::openProduct);
        // Items take from one column up to SPAN_COUNT columns of the grid, as the span lookup
        // below returns.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), CatalogAdapter.SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each position's width in columns comes from the adapter; a value equal to
                // SPAN_COUNT fills a whole row.
                return adapter.getSpanSize(position);
            }
        });
        rvCatalog.setLayoutManager(layoutManager);
        rvCatalog.setAdapter(adapter);

        rvExpectedOrders.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // The cached orders are shown at once, then replaced by the reloaded list when the server
        // answers.
        bindExpectedOrders();
        // MainActivity's first order load may answer after the catalog is shown
        reloadOrders();
        updateBasketWidget();
    }

    private void openProduct(ProductItem product) {
        Intent intent = new Intent(requireContext(), NewProductActivity.class);
        // The product travels as Gson JSON in the "product" extra, so NewProductActivity must
        // parse it into the same type.
        intent.putExtra("product", new Gson().toJson(product));
        productLauncher.launch(intent);
    }

    /**
     * Shows the basket widget while the basket holds products. Called by MainActivity after each
     * basket update, so the view may be gone already.
     */
    public void updateBasketWidget() {
        // layoutBasketWidget is also checked, because it is set only in onViewCreated.
        if (getView() == null || layoutBasketWidget == null) return;
        int count = App.Companion.getBasket().getCountProducts();
        if (count > 0) {
            // The count is formatted through the catalog_basket_count string, and the sum through
            // Utils.formatMoney.
            tvBasketCount.setText(getString(R.string.catalog_basket_count, count));
            tvBasketSum.setText(Utils.formatMoney(App.Companion.getBasket().getTotalPrice()));
            layoutBasketWidget.setVisibility(View.VISIBLE);
        } else {
            layoutBasketWidget.setVisibility(View.GONE);
        }
    }

    /** The adapter picks the recent orders once, so each refresh gets a new adapter. */
    private void bindExpectedOrders() {
        ExpectedOrderAdapter adapter = new ExpectedOrderAdapter(
                Repository.getOrders(),
                this::goToOrder,
                order -> reloadOrders(),
                requireContext());
        rvExpectedOrders.setAdapter(adapter);
        // The strip is hidden when the new adapter has no orders to show.
        rvExpectedOrders.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Opens the order in the profile's history (ProfileFragment expands it). */
    private void goToOrder(OrderInfo order) {
        MainActivity mainActivity = (MainActivity) requireActivity();
        // The static field is set before the tab switch, so ProfileFragment can read it when it
        // opens.
        ProfileFragment.expandOrderId = order.getId();
        mainActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_profile);
        // The profile may refuse to open (registration prompt); then nothing waits for the order.
        if (mainActivity.bottomNavigationView.getSelectedItemId() != R.id.navigation_profile) {
            ProfileFragment.expandOrderId = null;
        }
    }

    private void reloadOrders() {
        String phone = Settings.getUserPhone(requireContext());
        // Without a stored phone, no request is sent and the strip keeps the cached orders.
        if (phone == null || phone.isEmpty()) return;
        App.Companion.getApi().getOrders(new GetOrdersRequest(phone)).enqueue(new Callback<ListResult<OrderInfo>>() {
            @Override
            public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                // A late answer after the view is destroyed is dropped, and the orders are not
                // stored either.
                if (getView() == null) return;
                if (Utils.checkResponseSuccess(requireActivity(), response)) {
                    // The new list is cached in Repository first, because bindExpectedOrders reads
                    // its orders from there.
                    Repository.setOrders(response.body().getItems());
                    bindExpectedOrders();
                }
            }

            @Override
            public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                // Failures are only logged; the strip keeps its current orders.
                t.printStackTrace();
            }
        });
    }
}
