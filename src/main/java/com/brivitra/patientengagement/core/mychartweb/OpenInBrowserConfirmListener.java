/*
 * Positive-button action for the open-in-browser prompt: it opens the stored URI through the
 * fragment. It also runs directly, with no dialog, when no prompt is needed.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.content.DialogInterface;
import android.net.Uri;

class OpenInBrowserConfirmListener implements DialogInterface.OnClickListener {
    final MyChartWebViewFragment fragment;
    final Uri uri;

    OpenInBrowserConfirmListener(MyChartWebViewFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyChartWebViewFragment.openBrowserFor(this.fragment, this.uri.toString());
    }
}
