package com.brivitra.patientengagement.core.utilities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.print.PrintManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.UserContext

class PrintUtil {
    companion object {
        /** A signed-in user can print pages. */
        fun isPrintEnabled(user: IPEUser?): Boolean = user != null

        /** The page's print component for a user who can print; none without one. */
        fun getPrintFragment(userContext: UserContext?): Fragment? =
            if (isPrintEnabled(userContext?.user)) PrintFragment().apply { arguments = bundleOf("userContext" to userContext) } else null

        fun printWebView(activity: Activity, webView: WebView, jobName: String) {
            val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
            printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), null)
        }

        fun showPrintError(context: Context?) {
            context ?: return
            Toast.makeText(context, R.string.wp_webview_print_error, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * The print component: over its host it hands the page the host shows (its web view) to the
 * platform's print manager, named after the user's organization and the screen's title, and closes.
 */
class PrintFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showsDialog = false
    }

    override fun onResume() {
        super.onResume()
        val activity = requireActivity()
        val page = findWebView(activity.window.decorView)
        val brand = (requireArguments().getParcelable<UserContext>("userContext"))?.organization?.myChartBrandName
        if (page != null && !StringUtils.isNullOrEmpty(brand)) {
            PrintUtil.printWebView(activity, page, getString(R.string.wp_webview_print_job_name, brand, activity.title))
        } else {
            PrintUtil.showPrintError(activity)
        }
        dismiss()
    }

    private fun findWebView(view: View): WebView? = when {
        view is WebView && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
