/*
 * Dismiss action for the open-in-browser prompt: it closes the component only when no page was
 * shown and no browser return is pending. When closeOnResume is set, onResume does the closing.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.content.DialogInterface;

class OpenInBrowserDismissListener implements DialogInterface.OnDismissListener {
    final MyChartWebViewFragment fragment;

    OpenInBrowserDismissListener(MyChartWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (MyChartWebViewFragment.getComponentHost(this.fragment) != null && !MyChartWebViewFragment.isCloseOnResume(this.fragment) && !MyChartWebViewFragment.isNavigatedAway(this.fragment)) {
            MyChartWebViewFragment.getComponentHost(this.fragment).dismissComponent(this.fragment.getId());
        }
    }
}
