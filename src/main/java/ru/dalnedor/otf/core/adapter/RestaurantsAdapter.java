/*
 * Lists CityApp entries either as simple menu rows or as cards with description, working hours and
 * photo, chosen by the ItemViewType given to the constructor. Two lists are kept: cities is the
 * full set searched by the filter, and citiesFiltered is what is shown. Binding, counting and
 * click lookup all use citiesFiltered. getFilter narrows the shown list by a name substring, and
 * updateData points both lists at new data and redraws every row.
 */
package ru.dalnedor.otf.core.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.CityApp;
import ru.dalnedor.otf.core.settings.ColorManager;

public class RestaurantsAdapter extends RecyclerView.Adapter<RestaurantsAdapter.ViewHolder> implements Filterable {

    /**
     * citiesFiltered starts as this same object and becomes a separate list only when a non-empty
     * query is published.
     */
    private List<CityApp> cities;
    private List<CityApp> citiesFiltered;
    private ListClickListener<CityApp> listener;
    /**
     * Fixed for the adapter's lifetime. It picks the inflated layout and which views the holder
     * styles and binds, so SIMPLE and CARD rows never mix in one adapter.
     */
    private ItemViewType itemViewType;

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvDescription;
        private TextView tvWorkMode;
        private ImageView ivPhoto;

        private ViewHolder(View itemView) {

            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvWorkMode = itemView.findViewById(R.id.tvWorkMode);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);

            tvName.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));

            // Only the views used by the chosen mode are looked up and tinted here: the divider
            // and icon for SIMPLE, the secondary texts and card background for CARD.
            if (itemViewType == ItemViewType.SIMPLE) {
                View divider = itemView.findViewById(R.id.viewDivider);
                divider.setBackgroundColor(ColorManager.getDividerColor());
                ((ImageView) itemView.findViewById(R.id.imageView)).setColorFilter(ColorManager.getDividerColor());
            } else if (itemViewType == ItemViewType.CARD) {
                tvWorkMode.setTextColor(ColorManager.getBackgroundTextColor(itemView.getContext()));
                tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(itemView.getContext()));

                MaterialCardView cardView = itemView.findViewById(R.id.layoutCard);
                cardView.setCardBackgroundColor(ColorManager.getBackgroundColor(itemView.getContext()));
            }

            itemView.setOnClickListener(view -> {
                // Uses the filtered list because adapter positions refer to the rows currently
                // shown. A row tapped before the layout catches up has no position.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(citiesFiltered.get(getAdapterPosition()));
            });
        }
    }

    public RestaurantsAdapter(List<CityApp> cities, ListClickListener<CityApp> listener, ItemViewType itemViewType) {

        this.cities = cities;
        this.citiesFiltered = cities;
        this.listener = listener;
        this.itemViewType = itemViewType;
    }

    @Override
    public RestaurantsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // getItemViewType is not overridden, so viewType is ignored. The layout comes from
        // itemViewType: item_menu for SIMPLE, item_restaurant_card otherwise.
        if (itemViewType == ItemViewType.SIMPLE) {
            // Инфлейт макета элемента RecyclerView
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_menu, viewGroup, false);

            // Создание нового ViewHolder
            return new RestaurantsAdapter.ViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_restaurant_card, viewGroup, false);

            // Создание нового ViewHolder
            return new RestaurantsAdapter.ViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RestaurantsAdapter.ViewHolder viewHolder, final int position) {

        CityApp city = citiesFiltered.get(position);

        // SIMPLE rows show only the name. Every other field is bound in CARD mode alone.
        viewHolder.tvName.setText(city.getProjectName());

        if (itemViewType == ItemViewType.CARD) {
            viewHolder.tvName.setText(city.getProjectName());
            // Null and empty both hide the field. Visibility is set in both branches because
            // holders are recycled.
            if (city.getModeOfOperation() != null && !city.getModeOfOperation().isEmpty()) {
                viewHolder.tvWorkMode.setVisibility(View.VISIBLE);
                viewHolder.tvWorkMode.setText(city.getModeOfOperation());
            } else {
                viewHolder.tvWorkMode.setVisibility(View.GONE);
            }

            if (city.getDescription() != null && !city.getDescription().isEmpty()) {
                viewHolder.tvDescription.setVisibility(View.VISIBLE);
                viewHolder.tvDescription.setText(city.getDescription());
            } else {
                viewHolder.tvDescription.setVisibility(View.GONE);
            }

            // As with the texts, a missing or empty image hides the view. Otherwise Glide loads
            // the image into it, tied to the row view's lifecycle.
            if (city.getImage() != null && !city.getImage().isEmpty()) {
                viewHolder.ivPhoto.setVisibility(View.VISIBLE);
                Glide.with(viewHolder.itemView).load(city.getImage()).into(viewHolder.ivPhoto);
            } else {
                viewHolder.ivPhoto.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return citiesFiltered.size();
    }

    /**
     * Both references point at the new list, so this also clears any active filter. A full refresh
     * is used because the old and new lists are not compared.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateData(List<CityApp> cities) {
        this.cities = cities;
        this.citiesFiltered = cities;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new Filter object is returned on every call.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Case-insensitive substring match on the project name. toLowerCase uses the
                // default locale. An empty query restores the full list.
                // This runs off the main thread, so the shown list changes only in publishResults.
                String charString = charSequence.toString();
                List<CityApp> result;
                // An empty query returns the full list object itself, not a copy. For example,
                // query "Pi" against "Pizza", "Sushi", "Pita" becomes "pi" and matches "pizza" and
                // "pita", giving two rows in their original order.
                if (charString.isEmpty()) {

                    result = cities;
                } else {
                    List<CityApp> filteredList = new ArrayList<>();
                    for (CityApp row : cities) {

                        // name match condition
                        if (row.getProjectName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // values is always the List<CityApp> set in performFiltering, so this unchecked
                // cast holds. A full refresh follows because the new list may differ from the old
                // one in any way.
                citiesFiltered = (List<CityApp>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * SIMPLE selects the menu-row layout and CARD the card layout, in both creating and binding
     * rows.
     */
    public enum ItemViewType {
        SIMPLE, CARD
    }
}
