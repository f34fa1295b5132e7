package ru.dalnedor.otf;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * Common base of the app's screens. onCreate, onResume and onBackPressed stay overridable.
 */
public abstract class LifecycleControlActivity extends AppCompatActivity {

    /** The screen's toolbar in the project's colours, with a back arrow that closes the screen. */
    protected void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarColors(toolbar);
    }

    /** The status bar, the toolbar and its back arrow in the project's colours. */
    protected void setToolbarColors(Toolbar toolbar) {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        // Dark status bar icons are requested on a light primary color so they stay visible.
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(this));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(this));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
        drawable.setColorFilter(ColorManager.getPrimaryTextColor(this), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
