/*
 * Shows notification previews in a RecyclerView, one row per PreviewNotify, and passes a tapped
 * item to the supplied click listener. The ViewHolder caches the row's views and wires the click
 * once. onBindViewHolder fills the image, title, message and a formatted date, and tints the text
 * with ColorManager's background text colour. The notifications list is held by reference and
 * shared with the caller. removePush edits that list and notifies the RecyclerView, so rows and
 * data stay in step.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.data.model.PreviewNotify;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {

    /**
     * Same list object the caller passed in, not a copy, so removePush changes the caller's list
     * too.
     */
    private final List<PreviewNotify> notifications;
    private final ListClickListener<PreviewNotify> listener;
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView pushImage;
        private TextView pushTitle;
        private TextView pushContent;
        private TextView pushDate;
        public ViewHolder(View itemView) {

            super(itemView);
            pushImage = itemView.findViewById(R.id.ivPushImage);
            pushTitle = itemView.findViewById(R.id.tvPushTitle);
            pushContent = itemView.findViewById(R.id.tvPushMessage);
            pushDate = itemView.findViewById(R.id.tvPushDate);
            // The item is looked up when the click happens, by the holder's current adapter
            // position, so a recycled holder reports the notification it shows now.
            itemView.setOnClickListener(view -> {
                listener.onItemClick(notifications.get(getAdapterPosition()));
            });
        }
    }

    public NoticeAdapter(List<PreviewNotify> notifications, ListClickListener<PreviewNotify> listener) {
        this.notifications = notifications;
        this.listener = listener;
    }

    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Инфлейт макета элемента RecyclerView
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_preview_notice, viewGroup, false);

        // Создание нового ViewHolder
        return new NoticeAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NoticeAdapter.ViewHolder viewHolder, int position) {

        // Получить данные модели на основе позиции
        PreviewNotify notification = notifications.get(position);

        // An empty URL hides the image with GONE, so the row closes up. The VISIBLE branch is
        // still needed because a recycled holder may come from a row that hid it.
        if (!notification.getImageUrl().isEmpty()) {
            viewHolder.pushImage.setVisibility(View.VISIBLE);
            Glide.with(viewHolder.itemView).load(notification.getImageUrl()).into(viewHolder.pushImage);
        } else {
            viewHolder.pushImage.setVisibility(View.GONE);
        }

        viewHolder.pushTitle.setText(notification.getTitle());
        viewHolder.pushContent.setText(notification.getMessage());
        viewHolder.pushDate.setText(getDateText(notification.getDate()));

        viewHolder.pushTitle.setTextColor(ColorManager.getBackgroundTextColor(viewHolder.itemView.getContext()));
        viewHolder.pushContent.setTextColor(ColorManager.getBackgroundTextColor(viewHolder.itemView.getContext()));
        viewHolder.pushDate.setTextColor(ColorManager.getBackgroundTextColor(viewHolder.itemView.getContext()));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * The backing list is changed before notifying, so getItemCount already returns the new size
     * when RecyclerView animates the removal.
     */
    public void removePush(int position) {
        notifications.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Turns an API date into day and full month name in the device locale. The pattern "yyyy-M-d"
     * accepts one- or two-digit month and day, so month 3 and day 7 come out as "7 March" in an
     * English locale. A string of another shape makes LocalDate.parse throw
     * DateTimeParseException.
     */
    private String getDateText(String dateFromApi) {

        LocalDate date = LocalDate.parse(dateFromApi, DateTimeFormatter.ofPattern("yyyy-M-d"));

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d MMMM", Locale.getDefault());
        return date.format(formatter);
    }
}
