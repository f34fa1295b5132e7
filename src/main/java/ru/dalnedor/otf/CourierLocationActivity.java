/*
 * Shows the delivery-zone map page, whose address comes from the stored parameters
 * (getRegionsMapURL), inside a WebView. When no address is set, a "map unavailable" text is shown
 * instead.
 */
package ru.dalnedor.otf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;

/**
 * The delivery map page from the parameters (urlZonesDelivery). The API gives no courier
 * position, so the page is shown as the server serves it.
 */
public class CourierLocationActivity extends LifecycleControlActivity {

    private Toolbar toolbar;
    private WebView webView;
    private TextView tvMapUnavailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier_location);

        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
        tvMapUnavailable = findViewById(R.id.tvMapUnavailable);

        setToolbar(toolbar);

        setColors();
        setMap();
    }

    private void setColors() {
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        webView.setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvMapUnavailable.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
    }

    private void setMap() {
        // The address is read from the stored parameters each time the screen is created.
        String url = ParametersManager.getParameters(this).getRegionsMapURL();
        // When there is no address, the empty WebView is hidden and the text takes its place.
        if (url == null || url.isEmpty()) {
            webView.setVisibility(View.GONE);
            tvMapUnavailable.setVisibility(View.VISIBLE);
            return;
        }
        // JavaScript and DOM storage are turned on for the page to work; they are set before
        // loadUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps links opened from the page inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
