/*
 * Shows a help page in a WebView and hands leaving it back to the host activity. The layout is
 * inflated in onCreateView and kept in rootView so that onActivityCreated can wire the views
 * afterwards. The WebViewClient turns the activity's indeterminate progress indicator on while a
 * page loads and off when it finishes. Both the title bar back view and the back key end help
 * through MainActivity.requestEndHelp.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.help;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.midetix.cooldevicelibrary.R;
import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.app.fragment.BaseFragment;

public class HelpFragment extends BaseFragment {

    public static final String TAG = "HelpFragment";

    private View rootView;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cdl_fragment_help, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This relies on onCreateView having run first, because rootView is set there. The title
        // bar back view routes to the same path as the hardware back key.
        rootView.findViewById(R.id.cdl_title_bar_settings_back).setOnClickListener(exitTextViewOnClickListener);

        WebView webView = (WebView) rootView.findViewById(R.id.cdl_help_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A page can start or finish loading after the fragment is detached, when
                // getActivity returns null, so the indicator is only touched while an activity is
                // attached.
                if (HelpFragment.this.getActivity() != null) {
                    HelpFragment.this.getActivity().setProgressBarIndeterminateVisibility(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (HelpFragment.this.getActivity() != null) {
                    HelpFragment.this.getActivity().setProgressBarIndeterminateVisibility(false);
                }
            }
        });
        // The client is installed before loading starts, so the first onPageStarted call already
        // reaches it.
        webView.loadUrl("http://help.vendor.example/support/");
    }

    @Override
    public void onBackKeyDown() {
        ((MainActivity) getActivity()).requestEndHelp();
    }

    /**
     * As a field initializer, this listener exists before onActivityCreated attaches it.
     */
    private View.OnClickListener exitTextViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackKeyDown();
        }
    };
}
