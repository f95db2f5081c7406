/*
 * Sets up the app in three ways. At startup it initializes the MyChart manager. Before permission
 * requests it offers a dialog-based prominent disclosure. Each time the process lifecycle reaches
 * onStart, it sends an app-foregrounded broadcast.
 */
package epic.mychart.android

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.api.classes.WPAPIApplication
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener
import epic.mychart.android.library.customobjects.MyChartManager

class MyChartApplication : WPAPIApplication() {
    override fun onCreate() {
        super.onCreate()
        // A failed initialization is only printed, so onCreate still goes on to register the
        // lifecycle observer.
        runCatching {
            MyChartManager.initialize(this)
        }.onFailure {
            it.printStackTrace()
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * The disclosure of the asked permissions' group until the user accepts it once; Android is asked
     * only after that. An accepted group shows none, so Android is asked straight away.
     */
    override fun getProminentDisclosureListener() = IWPProminentDisclosureListener { context, permissions, completion ->
        val disclosure = permissions.firstNotNullOfOrNull { PermissionProminentDisclosure.findByPermission(it) }
        // Returning false means no dialog was shown and completion is not called here. The first
        // permission that maps to a disclosure decides which text is used.
        val text = disclosure?.getProminentDisclosure(context) ?: return@IWPProminentDisclosureListener false
        AlertDialog.Builder(context).setMessage(text).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                disclosure.markProminentDisclosureAccepted(context)
                // Acceptance is stored before completion reports true.
                completion.onCompleted(true)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> completion.onCompleted(false) }
            .show()
        // True signals that completion will come later from a button. setCancelable(false) keeps
        // the dialog from closing any other way.
        true
    }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            BroadcastManager.sendBroadcast(
                applicationContext,
                "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED"
            )
        }
    }
}
