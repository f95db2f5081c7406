package com.brivitra.patientengagement.core.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.TokenType

/**
 * The organization's videos by key, each fetched once (POST GetVideoResponse {"Key"}) for the
 * signed-in user; a failed fetch leaves its data empty.
 */
class VideoResponseViewModel : ViewModel() {
    private val responses = HashMap<String, MutableLiveData<VideoResponse>>()

    /**
     * getOrPut fetches only for a new key. Later calls get the same data, so a failed fetch is not
     * repeated.
     */
    fun getVideoResponse(userContext: UserContext, key: String): LiveData<VideoResponse> = responses.getOrPut(key) {
        // The LiveData is stored under its key once this block returns, and every later caller
        // observes that same object.
        MutableLiveData<VideoResponse>().also { data ->
            WebService<VideoResponse, Map<String, String>>(userContext.organization.url + "GetVideoResponse", mapOf("Key" to key), VideoResponse::class.java)
                .addHeader("Authorization", "MyChart " + userContext.user.getToken(TokenType.MyChart))
                .setCompleteListener { data.value = it }
                .run()
        }
    }

    companion object {
        /** The keys of the videos started and of those viewed in this session. */
        private val startedVideos = HashSet<String>()
        /**
         * Static, so these sets outlive any one view model and last as long as the process.
         */
        private val viewedVideos = HashSet<String>()

        @JvmStatic
        fun markVideoStarted(key: String) {
            startedVideos.add(key)
        }

        @JvmStatic
        fun markVideoViewed(key: String) {
            viewedVideos.add(key)
        }
    }
}
