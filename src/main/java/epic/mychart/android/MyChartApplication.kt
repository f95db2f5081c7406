package epic.mychart.android

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.customobjects.MyChartManager

class MyChartApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // A failed initialization is only logged, so the app keeps starting without it.
        runCatching {
            MyChartManager.initialize(this)
        }.onFailure {
            it.printStackTrace()
        }

        // Fires the observer's onStart each time the whole process comes to the foreground, not
        // per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            // Tells listeners the app returned to the foreground.
            BroadcastManager.sendBroadcast(
                applicationContext,
                "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED"
            )
        }
    }
}
