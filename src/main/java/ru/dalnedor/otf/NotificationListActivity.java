/*
 * Shows the stored notifications for the current app ID in a list, marks each shown one as read in
 * the repository, and opens the detail screen when one is tapped. onCreate binds the views,
 * applies the ColorManager colours through setColors, and then loads and shows the data through
 * setData. setData removes entries with duplicate ids, writes each remaining entity back with its
 * read flag set, converts them to previews, and hands them to NoticeAdapter in the reverse of the
 * repository's order. The activity itself is the click listener, and it passes the tapped id to
 * DetailNotificationActivity.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.koin.java.KoinJavaComponent;

import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.NoticeAdapter;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.data.database.entity.NotificationEntity;
import ru.dalnedor.otf.data.database.repository.NotificationEntityRepository;
import ru.dalnedor.otf.data.model.PreviewNotify;

public class NotificationListActivity extends AppCompatActivity implements ListClickListener<PreviewNotify> {

    /**
     * Resolved from Koin when the activity object is constructed, before onCreate.
     */
    private final NotificationEntityRepository repository = KoinJavaComponent.get(NotificationEntityRepository.class);

    private Toolbar toolbar;
    private RecyclerView rvNotifications;
    private TextView tvEmptyNotificationsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        toolbar = findViewById(R.id.toolbar);
        rvNotifications = findViewById(R.id.rvNotifications);
        tvEmptyNotificationsText = findViewById(R.id.tvEmptyNotificationsText);

        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is expected to be
        // non-null here; if it is null this throws.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        setColors();
        setData();
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        // A light primary colour switches the status bar to dark icons so they stay visible.
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(this));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(this));
        tvEmptyNotificationsText.setTextColor(ColorManager.getPrimaryTextColor(this));
        // The back arrow is tinted with the primary text colour. SRC_ATOP keeps the arrow's shape
        // and replaces its colour.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
        drawable.setColorFilter(
                ColorManager.getPrimaryTextColor(this),
                PorterDuff.Mode.SRC_ATOP
        );
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(drawable);

        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
    }

    private void setData() {
        // Null and empty results both show the empty-state text, and null is replaced by an empty
        // list so the streams below still run.
        List<NotificationEntity> list = repository.getProjectPushes(App.Companion.getAppID());

        boolean isEmpty = list == null || list.isEmpty();

        if (isEmpty) {
            tvEmptyNotificationsText.setVisibility(View.VISIBLE);
        }
        if (list == null) {
            list = new ArrayList<>();
        }

        // Removes entries with duplicate ids, keeping the first one. The linked map keeps the
        // repository's order.
        List<NotificationEntity> result =  new ArrayList<>(list.stream()
                .collect(Collectors.toMap(
                        NotificationEntity::getId,
                        entity -> entity,
                        (existing, replacement) -> existing,
                        LinkedHashMap::new
                ))
                .values());

        // Each distinct entity is set as read in memory and then written back through updatePush
        // before it is displayed.
        result.forEach(this::update);

        List<PreviewNotify> previewList = result.stream()
                .map(NotificationEntity::toPreviewNotify)
                .collect(Collectors.toList());
        // Shows the list in the reverse of the repository order. For example, A(1), B(2), A(1)
        // becomes A, B after removing duplicates and B, A on screen.
        Collections.reverse(previewList);

        rvNotifications.setLayoutManager(new LinearLayoutManager(this));
        NoticeAdapter noticeAdapter = new NoticeAdapter(previewList, this);
        rvNotifications.setAdapter(noticeAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the home button finishes the activity, but true is returned for every item, so the
        // superclass never receives a menu item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void onItemClick(PreviewNotify notice) {
        Intent intent = new Intent(this, DetailNotificationActivity.class);
        // Only the id travels in the intent, under the key "notice_id".
        intent.putExtra("notice_id", notice.getId());
        startActivity(intent);
    }

    private void update(NotificationEntity entity) {
        repository.updatePush(markAsRead(entity));
    }

    /**
     * Changes the passed entity in place and returns that same object.
     */
    private NotificationEntity markAsRead(NotificationEntity entity) {
        entity.setRead(true);
        return entity;
    }
}
