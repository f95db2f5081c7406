package device

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.googlefit.GoogleFitClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.GoogleFitServer
import server.OrgServer
import java.io.File

/**
 * The device's part of the start command (start.sh): Robolectric hosts the app. It boots the
 * application, starts the organization server replacement (OrgServer) and points the app's custom
 * server setting at its phonebook, starts Google's replacement (GoogleFitServer) for the Google API
 * URL setting and the organization's token requests, with the Google sign-in and revoke stand-ins on it,
 * launches the manifest's launcher activity when there is one, prints the text on its screen and on
 * any screen it opens on top, and saves a picture of the top one to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GoogleRevokeStandIn::class])
class StartApp {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        println("Started ${app.javaClass.name} (${app.packageName})")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        if (launch == null) {
            println("No launcher activity in the manifest yet.")
            return
        }
        AndroidKeyStoreStandIn.install()
        val server = OrgServer.start()
        val google = GoogleFitServer.start()
        server.googleFit().setTokenUrl(google.tokenUrl())
        GoogleSignInStandIn.install(google, "dana.shore@gmail.example")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(MyChartManager.sPrefKeyCustomServerSwitch, true)
            .putString(MyChartManager.sPrefKeyCustomServerUrl, server.phonebookUrl())
            .putString(GoogleFitClient.sPrefKeyGoogleApiUrl, google.url("")).commit()
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // let answers from the server arrive
        repeat(100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        server.stop()
        google.stop()
        printScreen(activity)
        // A screen the launcher opened on top of itself (the welcome screen on a first start).
        val onTop = shadowOf(activity).nextStartedActivity?.let { next ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                .also { shadowOf(Looper.getMainLooper()).idle(); printScreen(it) }
        }
        val root = (onTop ?: activity).window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    private fun printScreen(activity: Activity) {
        println("Screen of ${activity.javaClass.simpleName}:")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewRootForTest) printTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  $it") }
        node.children.forEach { printTexts(it) }
    }
}
