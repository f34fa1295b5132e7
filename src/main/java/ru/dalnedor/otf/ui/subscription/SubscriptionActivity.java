/*
 * Lets the signed-in user start or cancel a paid subscription through two server calls, and shows
 * the returned payment page in an embedded WebView. Both actions first need a stored phone. Each
 * disables both buttons while its request runs and re-enables them in either callback unless the
 * activity is finishing. A successful start reveals the WebView, a successful cancel hides it
 * again, and Back walks the WebView's history while it is shown.
 */
package ru.dalnedor.otf.ui.subscription;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.App;
import ru.dalnedor.otf.LifecycleControlActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.model.SubscriptionRequest;
import ru.dalnedor.otf.data.model.response.SubscriptionUrlResponse;

/**
 * The paid subscription: "Оформить" asks the server for the payment page (saleSeasonTicket) and
 * shows it here; "Отменить" cancels the subscription (cancelSeasonTicket). Whether it is paid is
 * the server's business: nothing here changes the stored subscription days.
 */
public class SubscriptionActivity extends LifecycleControlActivity {

    private Toolbar toolbar;
    private TextView tvSubscriptionInfo;
    private ButtonOTF btnSubscribe;
    private ButtonOTF btnCancelSubscription;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        toolbar = findViewById(R.id.toolbar);
        tvSubscriptionInfo = findViewById(R.id.tvSubscriptionInfo);
        btnSubscribe = findViewById(R.id.btnSubscribe);
        btnCancelSubscription = findViewById(R.id.btnCancelSubscription);
        webView = findViewById(R.id.webView);

        setToolbar(toolbar);

        // setColors uses tvSubscriptionInfo and webView, so it must follow the findViewById calls.
        setColors();

        // JavaScript and DOM storage are enabled for the payment page loaded in subscribe().
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link and redirect navigation inside this WebView instead of
        // handing it to a browser, which is what gives onBackPressed a history to walk.
        webView.setWebViewClient(new WebViewClient());

        btnSubscribe.setOnClickListener(v -> subscribe());
        btnCancelSubscription.setOnClickListener(v -> cancelSubscription());
    }

    private void setColors() {
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvSubscriptionInfo.setTextColor(ColorManager.getBackgroundTextColor(this));
        webView.setBackgroundColor(ColorManager.getBackgroundColor(this));
    }

    /** The user's phone, or null after an error dialog when there is none. */
    private String requirePhone() {
        String phone = Settings.getUserPhone(this);
        if (phone == null || phone.isEmpty()) {
            MessageManager.showErrorDialog(this, getString(R.string.subscription_auth_required));
            return null;
        }
        return phone;
    }

    private void subscribe() {
        String phone = requirePhone();
        if (phone == null) return;
        // Both buttons are disabled so that neither action can be sent again while this one is
        // pending.
        setButtonsEnabled(false);
        App.Companion.getApi().getSubscriptionUrl(new SubscriptionRequest(phone)).enqueue(new Callback<SubscriptionUrlResponse>() {
            @Override
            public void onResponse(Call<SubscriptionUrlResponse> call, Response<SubscriptionUrlResponse> response) {
                // When the activity is finishing, nothing on screen is touched and the buttons
                // stay disabled.
                if (isFinishing()) return;
                setButtonsEnabled(true);
                // A response that Utils.checkResponseSuccess rejects ends here, with the buttons
                // already re-enabled.
                if (!Utils.checkResponseSuccess(SubscriptionActivity.this, response)) return;
                String url = response.body().getUrl();
                // A success that carries no URL still has nothing to show, so a generic error
                // dialog is used.
                if (url == null || url.isEmpty()) {
                    MessageManager.showErrorDialog(SubscriptionActivity.this, getString(R.string.app_error_sorry));
                    return;
                }
                // The WebView becomes visible only once a URL is known.
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }

            @Override
            public void onFailure(Call<SubscriptionUrlResponse> call, Throwable t) {
                t.printStackTrace();
                if (isFinishing()) return;
                setButtonsEnabled(true);
                MessageManager.showErrorDialog(SubscriptionActivity.this, t.getLocalizedMessage());
            }
        });
    }

    private void cancelSubscription() {
        String phone = requirePhone();
        if (phone == null) return;
        // Same guard as in subscribe: no second request while this one is pending.
        setButtonsEnabled(false);
        App.Companion.getApi().cancelSubscription(new SubscriptionRequest(phone)).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (isFinishing()) return;
                setButtonsEnabled(true);
                if (!Utils.checkResponseSuccess(SubscriptionActivity.this, response)) return;
                // Any open payment page is hidden after cancelling, so Back no longer steps
                // through its history.
                webView.setVisibility(View.GONE);
                MessageManager.showDialog(SubscriptionActivity.this, getString(R.string.subscription_cancelled));
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                t.printStackTrace();
                if (isFinishing()) return;
                setButtonsEnabled(true);
                MessageManager.showErrorDialog(SubscriptionActivity.this, t.getLocalizedMessage());
            }
        });
    }

    private void setButtonsEnabled(boolean enabled) {
        btnSubscribe.setEnabled(enabled);
        btnCancelSubscription.setEnabled(enabled);
    }

    @Override
    public void onBackPressed() {
        // Назад по страницам оплаты, пока они есть
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            // Steps back one payment page and consumes the press.
            webView.goBack();
            return;
        }
        // Otherwise, or once the history is exhausted, the activity handles Back as usual.
        super.onBackPressed();
    }
}
