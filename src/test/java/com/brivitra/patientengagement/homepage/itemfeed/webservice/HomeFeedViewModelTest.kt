/*
 * Unit-tests HomeFeedViewModel without a server. sortSubjects and setPerson order the subjects of
 * a published feed by the account list, with the chosen person first. removeFeedItem takes an item
 * out of its subject and acts on it by topic. Feed items are built from JSON through the shared
 * Gson, which picks the item subclass from the JSON, as the TopicID 15 case shows. shownFeed reads
 * the current value of the feed LiveData, so each check sees the state left by the calls before
 * it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice

import android.content.Context
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.NotificationPreferencesFeedItem
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.AuthenticateResponse
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.CurrentUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse as LoginResponse

@RunWith(RobolectricTestRunner::class)
class HomeFeedViewModelTest {
    private val model = HomeFeedViewModel(RuntimeEnvironment.getApplication())

    /**
     * A minimal person whose identifier, nickname and full name are all the given id; its token
     * and photo are null.
     */
    private fun person(id: String) = object : IPEPerson {
        override fun getIdentifier() = id
        override fun getToken(tokenType: TokenType?): String? = null
        override fun getPhoto(context: Context?, reload: Boolean, listener: IImageLoaderListener?) = null
        override fun getNickname() = id
        override fun getFullname() = id
        override fun getColor(context: Context?) = 0
        override fun updateNickname(nickname: String?) {}
        override fun updateColorIndex(colorIndex: Int?) {}
        override fun updatePhoto(photo: android.graphics.Bitmap?) {}
    }

    private fun item(json: String) = GsonUtil.getGson().fromJson(json, FeedItem::class.java)

    /**
     * Each subject gets the given account id, which may be null, and an empty item list.
     */
    private fun subjects(vararg accountIds: String?) = accountIds.map { Subject(it, mutableListOf()) }.toMutableList()

    @Suppress("UNCHECKED_CAST")
    private fun shownFeed() = model.createFeedLiveData(null, null, null).value as List<Subject>

    @Test
    fun subjectsFollowTheAccountHoldersWithThePersonFirst() {
        val (a, b) = person("A") to person("B")
        // With b as the person and accounts [a, b], subjects b, x, a become b, a, x. The person
        // comes first, then the other account holder, then the rest; identifier B matches account
        // id b regardless of case. Without a person the order b, x, a is left as it is.
        assertEquals(listOf("b", "a", "x"), HomeFeedViewModel.sortSubjects(b, listOf(a, b), subjects("b", "x", "a")).map { (it as Subject).accountId })
        assertEquals(listOf("b", "x", "a"), HomeFeedViewModel.sortSubjects(null, listOf(a, b), subjects("b", "x", "a")).map { (it as Subject).accountId })

        model.publishFeed(subjects("A", "B"))
        // Setting a person re-sorts the feed that was already published.
        model.setPerson(b, listOf(a, b))
        assertEquals(listOf("B", "A"), shownFeed().map { it.accountId })
        // another person with the same identifier object is the same person: the feed stays as it is
        model.setPerson(object : IPEPerson by person("x") { override fun getIdentifier() = b.identifier }, listOf(b, a))
        assertEquals(listOf("B", "A"), shownFeed().map { it.accountId })
    }

    @Test
    fun aRemovedItemLeavesTheFeedAndItsActionIsRoutedByTopic() {
        AppPreferences.initialize(MyChartManager.applicationContext)
        // Preferences and a single user context for account A are set up before any removal
        // affects the current user's pending login.
        ContextProvider.getInstance().setUserContexts(WebServer(), listOf(AuthenticateResponse(GsonUtil.getGson().fromJson("""{"AccountID":"A"}""", LoginResponse::class.java))))
        val keepSession = item("""{"TopicID":43}""")
        val cleanUp = item("""{"TopicID":701}""")
        model.publishFeed(mutableListOf(Subject(null, mutableListOf(keepSession, cleanUp))))

        // Removing the topic 43 item with a link leaves a pending login; removing the topic 701
        // item then clears it.
        model.removeFeedItem(keepSession, "epichttp://continue")
        assertTrue(CurrentUser.hasPendingLogin())
        model.removeFeedItem(cleanUp, "epichttp://done")
        assertFalse(CurrentUser.hasPendingLogin())
        // Both items are gone, while their subject stays in the feed.
        assertEquals(emptyList<FeedItem>(), shownFeed().single().feedItems)

        val notification = item("""{"TopicID":15,"Email":"a@example.org","Phone":"555-0100"}""")
        assertTrue(notification is NotificationPreferencesFeedItem && notification.email == "a@example.org")
    }
}
