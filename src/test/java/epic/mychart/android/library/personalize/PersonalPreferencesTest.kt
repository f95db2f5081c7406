/*
 * Checks how the personal-preferences model for one patient access decides what counts as a
 * change, and what JSON body Gson builds from it for a save. The constructor block sets the
 * session's server before any test runs, and session values are cleared after each test. Each test
 * therefore starts from a fresh model whose stored nickname, full name and color index come from
 * the inline JSON fixture.
 */
package epic.mychart.android.library.personalize

import android.graphics.Bitmap
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.google.gson.Gson
import com.google.gson.JsonParser
import epic.mychart.android.library.general.PatientAccess
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.SessionState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersonalPreferencesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The login-model access is parsed from inline JSON and wrapped with index 1, which the
     * serialized body later reports as PatientIndex.
     */
    private val finn = PatientAccess(Gson().fromJson("""{"AccountID": "L2002", "Name": "Finn Shore", "Nickname": "Finn", "ColorIndex": 2}""",
        com.brivitra.patientengagement.authentication.login.models.PatientAccess::class.java), 1)

    init {
        SessionState.setServer(context, WebServer())
    }

    @After
    fun endSession() = SessionState.clearSessionValues()

    @Test
    fun onlyRealChangesCountAndABlankNicknameFallsBackToTheFullName() {
        val preferences = PersonalPreferences(context, finn)
        // Trimmed, the padded nickname equals the stored one, and color index 2 is the stored
        // value, so neither edit makes hasChanges true.
        preferences.setNickname(" Finn ")
        preferences.setColorIndex(2)
        assertFalse(preferences.hasChanges(context))
        // A whitespace-only nickname reads back as the full name, yet it is still a change against
        // the stored nickname.
        preferences.setNickname("  ")
        assertEquals("Finn Shore", preferences.nickname)
        assertTrue(preferences.hasChanges(context))
        // A fresh model whose photo is deleted has a change from that alone, and its status
        // becomes PHOTO_DELETED.
        val photoRemoved = PersonalPreferences(context, finn).apply { deletePhoto() }
        assertTrue(photoRemoved.hasChanges(context))
        assertEquals(PersonalPhotoStatus.PHOTO_DELETED, photoRemoved.photoStatus)
    }

    @Test
    fun theBodyCarriesOnlyTheEditsWithThePhotoAsUnsignedJpegBytes() {
        val preferences = PersonalPreferences(context, finn).apply {
            setColorIndex(4)
            setPhoto(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        }
        // Only the edited fields plus PatientIndex and PhotoStatus are serialized, so the
        // untouched nickname does not appear among the keys.
        val body = JsonParser.parseString(GsonUtil.getGson().toJson(preferences)).asJsonObject
        assertEquals(setOf("PatientIndex", "Photo", "PhotoStatus", "ColorIndex"), body.keySet())
        assertEquals(1, body["PatientIndex"].asInt)
        assertEquals("PHOTO_SET", body["PhotoStatus"].asString)
        assertEquals("JPG", body["Photo"].asJsonObject["FileType"].asString)
        val data = body["Photo"].asJsonObject["Data"].asJsonArray.map { it.asInt }
        // JPEG data begins with the bytes FF D8. Every value falling in 0..255 shows the bytes are
        // written as unsigned integers, where signed Java bytes would give -1 and -40.
        assertEquals(listOf(0xFF, 0xD8), data.take(2))
        assertTrue(data.all { it in 0..255 })
    }
}
