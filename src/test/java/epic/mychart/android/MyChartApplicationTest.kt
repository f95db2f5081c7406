/*
 * Tests the application as Robolectric creates it. MyChartManager holds that same instance.
 * Running the androidx startup provider and bringing an activity up sends the foreground
 * broadcast. The receiver is registered before startup runs so it cannot miss the broadcast. The
 * main looper is then idled so posted lifecycle work and the delivery finish before the check.
 */
package epic.mychart.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.customobjects.MyChartManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyChartApplicationTest {
    private val foregrounded =
        "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED"

    @Test
    fun startsWithSdkInitializedAndBroadcastsForeground() {
        val app = ApplicationProvider.getApplicationContext<MyChartApplication>()
        // The manager holds the very application instance, not a copy or another one.
        assertSame(app, MyChartManager.application)

        val received = mutableListOf<String?>()
        BroadcastManager.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent.action)
            }
        }, foregrounded)
        // Runs the initializers declared for the startup provider under this authority.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "epic.mychart.android.library.androidx-startup")
        // setup takes the activity through to resumed, which is what moves the process into the
        // foreground.
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        // Idling the main looper delivers anything posted by the lifecycle change and the
        // broadcast before received is read.
        shadowOf(Looper.getMainLooper()).idle()

        // ProcessLifecycleOwner outlives a test under Robolectric, so the applications of tests run
        // earlier in the same sandbox still have their observers: count the actions, not the calls.
        assertEquals(setOf(foregrounded), received.toSet())
    }
}
