/*
 * Shows page-requested full-screen content (such as video) over the activity window and removes it
 * again. It also forwards window-close requests and error-like page titles to the fragment's
 * manager, and supplies a blank video poster. onShowCustomView stores the view and callback, and
 * onHideCustomView clears both.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

class MyChartWebChromeClient extends MyChartChromeClient {
    private View m_customView;
    private CustomViewCallback m_customViewCallback;
    private MyChartWebViewFragment m_fragment;

    MyChartWebChromeClient(MyChartWebViewFragment fragment) {
        super(fragment);
        this.m_fragment = fragment;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // A new 50x50 ARGB_8888 bitmap is fully transparent, so videos show no poster image before
        // playback.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        m_fragment.manager.onDismissRequested(m_fragment);
    }

    @Override
    public void onHideCustomView() {
        if (m_customView != null && m_fragment.getActivity() != null) {
            m_fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((ViewGroup) m_customView.getParent()).removeView(m_customView);
            m_customView = null;
            if (m_customViewCallback != null) {
                // Tells the WebView that the custom view is hidden, then drops the callback so it
                // is not invoked again.
                m_customViewCallback.onCustomViewHidden();
                m_customViewCallback = null;
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // String.matches must match the whole title, hence the .* wrappers. A 4 or 5 followed by
        // two digits must not touch other digits, so "404 Not Found" matches while "Error 5001"
        // does not.
        if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) {
            m_fragment.manager.onTitleReceived(m_fragment, title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Any view already showing is detached first, so two custom views never stack in the
        // window.
        if (m_customView != null) {
            ((ViewGroup) m_customView.getParent()).removeView(m_customView);
        }
        // Without an activity nothing is stored, so a later onHideCustomView has nothing to
        // remove.
        if (m_fragment.getActivity() == null) {
            return;
        }
        m_customViewCallback = callback;
        m_customView = view;
        m_fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // MATCH_PARENT in both directions, so the video covers the whole window.
        m_fragment.getActivity().getWindow().addContentView(m_customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }
}
