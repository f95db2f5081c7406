package com.brivitra.patientengagement.core.utilities

import android.app.Activity
import android.content.Context
import android.print.PrintManager
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.UserContext

class PrintUtil {
    companion object {
        /** A signed-in user can print pages. */
        fun isPrintEnabled(user: IPEUser?): Boolean = user != null

        /**
         * The print component is for visitors. This app's users (patients and proxies) print from
         * the page's menu, so none is opened.
         */
        fun getPrintFragment(userContext: UserContext?): Fragment? = null

        fun printWebView(activity: Activity, webView: WebView, jobName: String) {
            // If there is no print service, getSystemService gives null and the cast throws.
            val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
            // The job name also names the document. Null attributes leave the settings to the
            // user.
            printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), null)
        }

        fun showPrintError(context: Context?) {
            // With no context, no toast is shown.
            context ?: return
            Toast.makeText(context, R.string.wp_webview_print_error, Toast.LENGTH_SHORT).show()
        }
    }
}
