/*
 * Shows the server's about page for the current app ID inside a WebView, coloured with the
 * ColorManager background and accent. onCreateView builds the view, installs a client that shows
 * the progress bar while a page loads and hides it when the page finishes, and then either
 * restores the saved WebView state or loads the URL. onSaveInstanceState stores the WebView state
 * in the fragment's bundle. onDestroyView stops loading and drops both view references.
 */
package ru.dalnedor.otf.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.dalnedor.otf.App;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * The "about" tab: the project's about page, served by the server at
 * {@code <api_base_url>about/<appID>}.
 */
public class AboutWebViewFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;

    public AboutWebViewFragment() {
    }

    /** The about page of the selected project. */
    public static String getAboutUrl(Context context) {
        // The app ID is URI-encoded so that characters such as '/' or spaces stay inside one path
        // segment; for example, ID "a b" becomes "a%20b". The base string is joined without a
        // separator, so it has to end with '/'.
        return context.getString(R.string.api_base_url) + "about/" + Uri.encode(App.Companion.getAppID());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);

        int background = ColorManager.getBackgroundColor(requireContext());
        view.setBackgroundColor(background);
        webView.setBackgroundColor(background);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ColorManager.getAccentColor(requireContext())));

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are both enabled for the loaded page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Ссылки страницы открываются здесь же, а не во внешнем браузере
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // progressBar is null after onDestroyView; the check covers a callback that
                // arrives after that point.
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });

        // restoreState returns null when nothing could be restored from the bundle; in that case,
        // as on a first start, the page is loaded from the URL.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(getAboutUrl(requireContext()));
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null after onDestroyView, so a later save stores only the fragment's own
        // state.
        if (webView != null) webView.saveState(outState);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            // A plain client replaces the anonymous one, which refers to this fragment's progress
            // bar, before the fields are cleared.
            webView.setWebViewClient(new WebViewClient());
        }
        webView = null;
        progressBar = null;
        super.onDestroyView();
    }
}
