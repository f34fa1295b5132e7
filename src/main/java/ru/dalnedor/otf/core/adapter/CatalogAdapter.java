/*
 * Turns a flat list of catalog entries into rows whose type code picks both the layout and,
 * through getSpanSize, how many grid columns the row takes. Binding then goes by the item's class
 * rather than its code: categories and constructors get a coloured name, and products get name,
 * price, photo and a click that hands the product to the listener. A product row whose root view
 * is a ButtonOTF gets name and price as the button text instead.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorSimple;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * Catalog rows by CatalogItem.getItemType(): 1 category header, 2 product, 3 end of a category,
 * 4 constructor, 5 product shown as a button, 6 the odd last product drawn as a full-width card.
 * With big cards the type-2 products are cards two in a row (see getSpanSize).
 */
public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.ViewHolder> {

    /**
     * Column count the hosting grid should use; every row except big-card products spans all of
     * them.
     */
    public static final int SPAN_COUNT = 2;

    /**
     * Kept by reference, not copied, so changes to the caller's list need the usual notify calls.
     */
    private final List<CatalogItem> items;
    private final boolean bigCards;
    private final ListClickListener<ProductItem> listener;

    /**
     * One holder serves every layout; findViewById leaves a field null when the inflated layout
     * has no view with that ID.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvPrice;
        private final ImageView ivPhoto;
        private final View viewDivider;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }

    public CatalogAdapter(List<CatalogItem> items, boolean bigCards, ListClickListener<ProductItem> listener) {
        this.items = items;
        this.bigCards = bigCards;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    /**
     * Span size for a GridLayoutManager of SPAN_COUNT columns: only type-2 products in big-card
     * mode share a row.
     */
    public int getSpanSize(int position) {
        // For example, with bigCards a type-2 item spans 1 of 2 columns, so two cards share a row,
        // while a type-6 item spans 2 and fills its row.
        return bigCards && getItemViewType(position) == 2 ? 1 : SPAN_COUNT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case 1:
                layout = R.layout.item_catalog_category;
                break;
            case 2:
                // Types 2 and 6 can both inflate the big card layout; only their span differs.
                layout = bigCards ? R.layout.item_catalog_big_card : R.layout.item_catalog_product;
                break;
            case 4:
                layout = R.layout.item_catalog_constructor;
                break;
            case 5:
                layout = R.layout.item_catalog_button;
                break;
            case 6:
                layout = R.layout.item_catalog_big_card;
                break;
            // Type 3 and any unknown code get the end-of-category layout.
            default:
                layout = R.layout.item_catalog_end;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CatalogItem item = items.get(position);
        View itemView = holder.itemView;
        int textColor = ColorManager.getBackgroundTextColor(itemView.getContext());

        // Checked for null because not every layout has a divider.
        if (holder.viewDivider != null) holder.viewDivider.setBackgroundColor(ColorManager.getDividerColor());

        // An item that is none of these three classes gets only the divider colour.
        if (item instanceof Category) {
            holder.tvName.setText(((Category) item).getName());
            holder.tvName.setTextColor(textColor);
        } else if (item instanceof ConstructorSimple) {
            holder.tvName.setText(((ConstructorSimple) item).getName());
            holder.tvName.setTextColor(textColor);
        } else if (item instanceof ProductItem) {
            ProductItem product = (ProductItem) item;
            // The two spaces separate name and price inside the single button text.
            if (itemView instanceof ButtonOTF) {
                ((ButtonOTF) itemView).setText(product.getName() + "  " + Utils.formatMoney(product.getPrice()));
            } else {
                holder.tvName.setText(product.getName());
                holder.tvName.setTextColor(textColor);
                holder.tvPrice.setText(Utils.formatMoney(product.getPrice()));
                holder.tvPrice.setTextColor(ColorManager.getAccentColor(itemView.getContext()));
                // Glide shows the placeholder while loading and again if the image fails or has no
                // URL.
                Glide.with(holder.ivPhoto)
                        .load(product.getImgUrl())
                        .placeholder(R.drawable.ic_product_placeholder)
                        .error(R.drawable.ic_product_placeholder)
                        .into(holder.ivPhoto);
            }
            // Only product rows get a click listener in this method.
            itemView.setOnClickListener(v -> listener.onItemClick(product));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
