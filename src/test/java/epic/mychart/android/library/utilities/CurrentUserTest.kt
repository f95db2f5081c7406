/*
 * Checks CurrentUser's saved-login token and passcode rules. Before each test, user Pat is saved
 * at organization ORG1. The token belongs to that user at that organization, switching or clearing
 * the organization drops it, and repeated wrong passcodes turn passcode sign-in off.
 */
package epic.mychart.android.library.utilities

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CurrentUserTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun selectOrg() {
        // AppPreferences is initialized first, because the passcode test writes through it
        // directly.
        AppPreferences.initialize(app)
        CurrentUser.saveSelectedOrg(app, "ORG1")
        CurrentUser.saveToken("Pat")
    }

    @Test
    fun deviceTokenBelongsToTheSavedUserAtItsOrgUntilTheOrgIsCleared() {
        // The lookup ignores case: "pat" finds the token saved for "Pat", and the name read back
        // from the token keeps its saved case.
        val token = CurrentUser.getLoginToken("pat")
        assertNotNull(token)
        assertNull(CurrentUser.getLoginToken("Sam"))
        assertEquals("Pat", CurrentUser.getTokenLoginUsername(token))

        CurrentUser.saveSelectedOrg(app, "ORG2")
        assertNull(CurrentUser.getLoginToken("Pat"))
        // Each selected organization is appended to this list with a "^" after it.
        assertEquals("ORG1^ORG2^", app.getSharedPreferences("_sys", Context.MODE_PRIVATE).getString("Preference_Webservers", null))

        CurrentUser.saveSelectedOrg(app, "ORG1")
        CurrentUser.clearOrgState(app, "org1")
        assertNull(CurrentUser.getLoginToken("Pat"))
    }

    @Test
    fun fifthWrongPasscodeTurnsPasscodeSignInOff() {
        // The passcode is stored hashed under the organization's key plus "#Passcode". The success
        // on the next line shows that loginWithPasscode checks it there.
        AppPreferences.putString(CurrentUser.getOrgKey("ORG1") + "#Passcode", CurrentUser.hash("2468"))
        assertEquals(CurrentUser.LOGIN_SUCCESS, CurrentUser.loginWithPasscode(app, "Pat", "2468"))
        // MAX_PASSCODE_ATTEMPTS − 1 wrong tries each give LOGIN_INCORRECT_PASSCODE. The next wrong
        // try disables the passcode and drops the token, so with a limit of 5 that is four misses,
        // then the fifth.
        repeat(CurrentUser.MAX_PASSCODE_ATTEMPTS - 1) {
            assertEquals(CurrentUser.LOGIN_INCORRECT_PASSCODE, CurrentUser.loginWithPasscode(app, "Pat", "1111"))
        }
        assertEquals(CurrentUser.LOGIN_INCORRECT_PASSCODE_DISABLED, CurrentUser.loginWithPasscode(app, "Pat", "1111"))
        assertFalse(CurrentUser.hasPasscode())
        assertNull(CurrentUser.getLoginToken("Pat"))
    }
}
