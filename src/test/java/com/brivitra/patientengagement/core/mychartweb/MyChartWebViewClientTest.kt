/*
 * Checks that MyChartWebViewClient.classifyDestination sorts URLs into Destination values for a
 * client whose host is set and whose allowed list holds one partner prefix. All cases sit in one
 * insertion-ordered map, so a single failed assertion prints every URL's actual destination beside
 * the expected one.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.net.Uri
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewClient.Destination
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyChartWebViewClientTest {
    @Test
    fun urlsAreSortedIntoTheirDestinations() {
        val client = MyChartWebViewClient(MyChartWebViewFragment()).apply {
            setHost("mychart.example.org")
            setAllowedUrls(listOf("https://partner.example.org/"))
        }
        val host = "https://mychart.example.org/MyChart/"
        // On the same host, mode=error gives Error, bye.asp with skipAbandonCurrent=true gives
        // LoginRedirectAbandonCurrent, and bare bye.asp or default.asp give LoginRedirect.
        // default.asp with a query is MyChartWebsite instead. A .pdf is AllowedPdf on the host or
        // the allowed prefix, while .txt on the host is DisallowedWebsite.
        val expected = linkedMapOf(
            "epichttp://appointments" to Destination.EpicHttp,
            "tel:5551234" to Destination.TrustedExternalApp,
            "geo:0,0?q=clinic" to Destination.ExternalApp,
            "${host}notes.txt" to Destination.DisallowedWebsite,
            "https://elsewhere.example.com/page" to Destination.DisallowedWebsite,
            "${host}inside.asp?mode=error" to Destination.Error,
            "${host}bye.asp?skipAbandonCurrent=true" to Destination.LoginRedirectAbandonCurrent,
            "${host}bye.asp" to Destination.LoginRedirect,
            "${host}default.asp" to Destination.LoginRedirect,
            "${host}default.asp?token=abc" to Destination.MyChartWebsite,
            "${host}letter.pdf" to Destination.AllowedPdf,
            "https://partner.example.org/info.pdf" to Destination.AllowedPdf,
            "https://partner.example.org/page" to Destination.OtherAllowedWebsite,
        )
        // mapValues keeps the keys and their order, so the two maps compare entry by entry.
        assertEquals(expected, expected.mapValues { (url, _) -> client.classifyDestination(Uri.parse(url)) })
    }
}
