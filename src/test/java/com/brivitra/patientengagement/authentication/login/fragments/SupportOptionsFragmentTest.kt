package com.brivitra.patientengagement.authentication.login.fragments

import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.core.model.ReportableIssue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class SupportOptionsFragmentTest {
    @Test
    fun theIssueInfoIsTheUsersAndTheSystemsInfoUrlEncodedAndEmptyWhenDetached() {
        val fragment = SupportOptionsFragment()
        assertEquals("", fragment.issueInfoMnemonic())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        fragment.reportableIssue = ReportableIssue(null, Exception("timed out"), activity)
        val info = URLDecoder.decode(fragment.issueInfoMnemonic(), "UTF-8")
        assertTrue(info, info.startsWith("\nOrganization:") && info.contains("Error: timed out\nApp: ") && info.contains("\nDevice: "))
    }
}
