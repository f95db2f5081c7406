/*
 * Checks that the expiration timer times out, counting from the last reset plus time spent
 * stopped. On timeout it starts the launcher activity with CLEAR_TASK. The test runs with a plain
 * Application and registers an activity with MAIN/LAUNCHER so the launch intent resolves. Time
 * passes only by advancing the main looper's clock.
 */
package epic.mychart.android.library.timer

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import epic.mychart.android.library.customobjects.MyChartManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpirationTimerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Advances the main looper's clock by whole minutes, running any timer work due in that span.
     */
    private fun minutes(count: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(count))

    @Test
    fun timeoutSignsOutToTheLauncherCountingFromTheLastResetAndTheTimeAway() {
        // The timer starts its sign-out activity through this context.
        MyChartManager.applicationContext = app
        val launcher = ComponentName(app, ComponentActivity::class.java)
        // Registers an activity with a MAIN/LAUNCHER filter so the launcher intent resolves.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }

        // Worked example with a timeout of 20. After 15, reset, then 15 more, only 15 have passed
        // since the reset, so nothing fires. stop then pauses the count for 10 away. resume adds
        // the time away, 15 + 10 = 25, which is past 20, so sign-out happens at once.
        ExpirationTimer.setTimeout(20)
        minutes(15)
        ExpirationTimer.reset()
        minutes(15)
        ExpirationTimer.stop()
        minutes(10)
        assertNull(shadowOf(app).nextStartedActivity)

        ExpirationTimer.resume()
        val signedOut = shadowOf(app).nextStartedActivity
        assertEquals(launcher, signedOut.component)
        // The flags are masked so the check passes as long as CLEAR_TASK is set among them.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, signedOut.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
