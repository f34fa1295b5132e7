/*
 * Shows one stored push notification for the current project: title, text, date and an optional
 * image. The push is found by the id passed in the "notice_id" extra. Opening it marks it as read
 * in the database. If no push matches, only a "not found" title is shown.
 */
package ru.dalnedor.otf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;

import org.koin.java.KoinJavaComponent;

import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.data.database.entity.NotificationEntity;
import ru.dalnedor.otf.data.database.repository.NotificationEntityRepository;

/**
 * One stored push of this project, found by the int extra "notice_id" (its push id).
 */
public class DetailNotificationActivity extends LifecycleControlActivity {

    /**
     * Key under which callers pass the push id as an int.
     */
    public static final String EXTRA_NOTICE_ID = "notice_id";

    /**
     * The repository comes from Koin, where App registers it as a single shared instance.
     */
    private final NotificationEntityRepository repository = KoinJavaComponent.get(NotificationEntityRepository.class);

    private Toolbar toolbar;
    private ImageView ivPushImage;
    private TextView tvPushTitle;
    private TextView tvPushMessage;
    private TextView tvPushDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_notification);

        toolbar = findViewById(R.id.toolbar);
        ivPushImage = findViewById(R.id.ivPushImage);
        tvPushTitle = findViewById(R.id.tvPushTitle);
        tvPushMessage = findViewById(R.id.tvPushMessage);
        tvPushDate = findViewById(R.id.tvPushDate);

        setToolbar(toolbar);

        setColors();
        // A missing extra gives -1, which then goes through the same lookup as any other id.
        setData(findNotice(getIntent().getIntExtra(EXTRA_NOTICE_ID, -1)));
    }

    private void setColors() {
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvPushTitle.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvPushMessage.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvPushDate.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
    }

    private NotificationEntity findNotice(int id) {
        // Only pushes of the current project, App.getAppID(), are searched. The match is a linear
        // scan by id, and the first push with that id wins.
        List<NotificationEntity> pushes = repository.getProjectPushes(App.Companion.getAppID());
        if (pushes == null) return null;
        for (NotificationEntity entity : pushes) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    private void setData(NotificationEntity notice) {
        // Without a push, the message and date fields stay empty under the "not found" title.
        if (notice == null) {
            tvPushTitle.setText(R.string.notification_not_found);
            return;
        }
        // The database is written only when the read flag actually changes, so opening an already
        // read push makes no write.
        if (!notice.isRead()) {
            notice.setRead(true);
            repository.updatePush(notice);
        }

        tvPushTitle.setText(notice.getTitle());
        tvPushMessage.setText(notice.getMessage());
        tvPushDate.setText(getDateText(notice.getDate()));

        // An empty image URL hides the ImageView, so no empty space is left for it.
        if (!notice.getImageUrl().isEmpty()) {
            ivPushImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(notice.getImageUrl()).into(ivPushImage);
        } else {
            ivPushImage.setVisibility(View.GONE);
        }
    }

    /** "2024-3-5" -> "5 марта 2024"; a date in another shape is shown as stored. */
    private static String getDateText(String date) {
        try {
            // The M and d fields accept one or two digits, so "2024-03-05" parses too. The month
            // name follows the device's default locale.
            return LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-M-d"))
                    .format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.getDefault()));
        } catch (DateTimeParseException e) {
            // A string that does not parse, such as "05.03.2024", is shown unchanged instead of
            // failing the screen.
            return date;
        }
    }
}
