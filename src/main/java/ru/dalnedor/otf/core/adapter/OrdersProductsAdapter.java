/*
 * Shows an order's products followed by its additional products as one list. Both are copied into
 * the adapter's own list at construction, so later changes to the caller's lists do not show. Each
 * row reads "name x count" with the price description beside it, in the project's primary and
 * secondary text colours.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * Rows "name x count" with the price description, for an order's products followed by its
 * additional products.
 */
public class OrdersProductsAdapter extends RecyclerView.Adapter<OrdersProductsAdapter.ViewHolder> {

    /**
     * Owned list filled once in the constructor; a null argument adds nothing.
     */
    private final List<ProductItemSimple> items = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvPrice;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }

    public OrdersProductsAdapter(List<ProductItemSimple> products) {
        // For an order without additional products.
        this(products, null);
    }

    public OrdersProductsAdapter(List<ProductItemSimple> products, List<ProductItemSimple> additional) {
        if (products != null) items.addAll(products);
        if (additional != null) items.addAll(additional);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductItemSimple product = items.get(position);
        // A null name or price description shows as empty text; for example, a null name with
        // count 2 reads " x 2".
        String name = product.getName() != null ? product.getName() : "";
        String price = product.getPriceDescription() != null ? product.getPriceDescription() : "";
        holder.tvName.setText(name + " x " + product.getCount());
        holder.tvPrice.setText(price);
        // Colours are set on every bind, so a recycled row always gets the current project
        // colours.
        holder.tvName.setTextColor(ColorManager.getBackgroundTextColor(holder.itemView.getContext()));
        holder.tvPrice.setTextColor(ColorManager.getBackgroundSecondaryTextColor(holder.itemView.getContext()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
