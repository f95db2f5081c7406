/*
 * Negative-button action for the open-in-browser prompt: declining closes the component only when
 * the fragment has shown no page yet. Otherwise the current page stays.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.content.DialogInterface;

class OpenInBrowserDeclineListener implements DialogInterface.OnClickListener {
    final MyChartWebViewFragment fragment;

    OpenInBrowserDeclineListener(MyChartWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (MyChartWebViewFragment.getComponentHost(this.fragment) != null && !MyChartWebViewFragment.isNavigatedAway(this.fragment)) {
            MyChartWebViewFragment.getComponentHost(this.fragment).dismissComponent(this.fragment.getId());
        }
    }
}
