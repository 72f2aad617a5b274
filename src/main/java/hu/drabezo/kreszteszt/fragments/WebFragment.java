/*
 * Shows a web page whose URL comes from the fragment arguments under URL_KEY, and marks the
 * matching navigation menu item as active. getLayout, findViews and initViews fill BaseFragment
 * hooks, and initViews uses the WebView that findViews stored.
 */
package hu.drabezo.kreszteszt.fragments;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.utils.Constants;

public class WebFragment extends BaseFragment {

    private static final String TAG = "WebFragment";

    public static final String URL_KEY = "url";

    public static final String GYIK_URL = "https://www.quizapp.example/mobilapp/gyik/v5/index.html";
    public static final String PRIVACY_URL = "https://www.quizapp.example/mobilapp/adatvedelem/index.php?platform=android";

    private WebView webView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_web;
    }

    @Override
    protected void findViews(View view) {
        webView = view.findViewById(R.id.web_view);
    }

    @Override
    protected void initViews() {
        // The arguments must hold URL_KEY. Without them, or without the key, url is null and
        // equals throws NullPointerException.
        String url = getArguments().getString(URL_KEY);

        // menu item 5 is the FAQ, 6 the privacy page
        if (url.equals(GYIK_URL)) {
            navigationItemController.changeActiveMenuItem(Constants.MENU_POSITION_GYIK);
        } else {
            navigationItemController.changeActiveMenuItem(Constants.MENU_POSITION_PRIVACY);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
