package com.brivitra.patientengagement.homepage.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.model.VideoResponse
import com.brivitra.patientengagement.core.model.VideoResponseViewModel
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * Fragment that displays the home page onboarding steps in a pager.
 * It implements Observer<> to receive the welcome video response.
 */
class HomePageOnboardingView : Fragment(), Observer<VideoResponse> {

    private var listener: IOnboardingListener? = null
    private var userContext: UserContext? = null
    private var componentHost: IComponentHost? = null

    private var steps = ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps>()

    private var videoUrl: String? = null

    private val componentApi: IOnboardingComponentAPI? = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)

    private val videoResponseKey = "OnboardingVideoWelcomeMobile"

    private val onboardingCompleteKey = "isOnboardingComplete"

    private lateinit var pagerState: PagerState
    private lateinit var navigatorCoroutineScope: CoroutineScope

    /*
     * Override to implement observing the data in videoResponse
     * Assign response VideoUrl to member variable videoUrl
     * observable: the VideoResponse object
     */
    override fun onChanged(videoResponse: VideoResponse) {
        // A response without a URL keeps the previous videoUrl rather than clearing it.
        if (videoResponse.videoUrl != null) {
            videoUrl = videoResponse.videoUrl
        }
    }

    /*
     * Restores the status bar color, records that onboarding is complete (so the welcome step is
     * not shown again) and tells the listener
     */
    private fun finishOnboarding() {
        resetStatusBarColor()
        activity?.applicationContext?.getSharedPreferences(onboardingCompleteKey, Context.MODE_PRIVATE)?.edit()?.putString(onboardingCompleteKey, true.toString())?.apply()
        listener?.onOnboardingComplete(true)
    }

    /*
     * Scrolls to the previous page. This function is usually called when the previous button
     * is clicked on the Onboarding Step.
     */
    private fun scrollToPreviousPage() {
        navigatorCoroutineScope.launch {
            // At page 0 this asks for page -1. The request is passed as is.
            pagerState.animateScrollToPage(pagerState.currentPage - 1)
        }
    }

    /*
     * Scrolls to the next page. This function is usually called when the next button is clicked
     * on the Onboarding Step.
     */
    private fun scrollToNextPage() {
        // The last page index is steps.size - 1, so pressing next there ends onboarding instead of
        // scrolling past the end. With one step, any next press finishes.
        if (pagerState.currentPage + 1 >= steps.size) {
            finishOnboarding()
        } else {
            navigatorCoroutineScope.launch {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
        }
    }

    /*
     * This function shows the welcome video to the user.
     * It creates a dialog & fragment to display it to the user.
     * It then marks the video started and viewed.
     */
    private fun showWelcomeVideo() {
        // The video is only shown when there is a URL and a host to push it on. Otherwise the tap
        // does nothing and nothing is marked.
        if (!StringUtils.isNullOrEmpty(videoUrl) && componentHost != null) {
            val embeddedVideoFragment: DialogFragment = EmbeddedVideoFragment.newInstance(videoUrl!!)
            embeddedVideoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
            componentHost!!.pushFragment(embeddedVideoFragment, NavigationType.ALERT)
            // The video is marked started and viewed as soon as the dialog is pushed, not when
            // playback actually happens.
            VideoResponseViewModel.markVideoStarted(videoResponseKey)
            VideoResponseViewModel.markVideoViewed(videoResponseKey)
        }
    }

    /**
     * Prepares a list of onboarding steps expected from this user. We will primarily be checking
     * if we should add HOME_PAGE_WELCOME onboarding to the flow.
     */
    private fun loadOnboardingSteps() {
        // Without componentApi or userContext the list stays empty and finishOnboarding is not
        // called here, leaving an empty pager shown.
        if (componentApi != null && userContext != null) {
            steps.clear()
            val prefs: SharedPreferences? = activity?.applicationContext?.getSharedPreferences(onboardingCompleteKey, Context.MODE_PRIVATE)
            // A missing preference or missing stored value reads as the "" default, so the welcome
            // step is added. If prefs is null (no activity), null.equals("") is false and no step
            // is added.
            if (prefs?.getString(onboardingCompleteKey, "").equals("")) {
                steps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.HOME_PAGE_WELCOME)
            }
            // With no steps the pager would be empty, so onboarding finishes at once, before the
            // view is built. This also restores the status bar that was just turned gray.
            if (steps.size == 0) {
                this.finishOnboarding()
            }
        }
    }

    /**
     * Change the status bar color
     */
    private fun setOnboardingStatusBar() {
        requireActivity().window.statusBarColor = Color.GRAY
    }

    /**
     * Prefetch the video response for the home page welcome video
     */
    private fun loadVideoResponse() {
        if (!StringUtils.isNullOrEmpty(videoResponseKey) && userContext != null) {
            val videoViewModel = ViewModelProvider(this)[VideoResponseViewModel::class.java]
            // Observing with viewLifecycleOwner removes the observer when the view is destroyed.
            // This call must happen inside or after onCreateView, where that owner is available.
            videoViewModel.getVideoResponse(userContext!!, videoResponseKey).observe(viewLifecycleOwner, this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The order matters. The video response is observed before the steps are loaded, so a
        // finish triggered here still leaves the observer attached to viewLifecycleOwner.
        setOnboardingStatusBar()
        loadVideoResponse()
        loadOnboardingSteps()
        val viewToReturn = ComposeView(requireContext())
        viewToReturn.setContent {
            HomePageOnboardingPager()
        }
        return viewToReturn
    }

    /*
     * Initialize parameters for the component host to push the views
     */
    fun initialize(userContext: UserContext, listener: IOnboardingListener, componentHost: IComponentHost) {
        this.userContext = userContext
        this.listener = listener
        this.componentHost = componentHost
    }

    /*
     * Sets up the pager state and coroutine scope, then renders one page per onboarding step
     */
    @Composable
    fun HomePageOnboardingPager() {
        // pagerState and the scope are assigned on each recomposition. The scroll helpers read
        // them lateinit, so they must not run before this composable has been composed once.
        pagerState = rememberPagerState(initialPage = 0, pageCount = { steps.size })
        navigatorCoroutineScope = rememberCoroutineScope()

        Box {
            HorizontalPager(state = pagerState) {
                GetPageForStep()
            }
        }
    }

    /*
     * Renders the home page welcome step
     */
    @Composable
    fun GetPageForStep() {
        val context = LocalContext.current
        val nickname = userContext?.user?.nickname
        val organizationName = userContext?.organization?.organizationName
        // Every page renders the welcome step no matter which page index it is, because that is
        // the only step ever added.
        componentApi?.HomePageOnboardingStepView(
            stepNumber = IOnboardingComponentAPI.MidLoginOnboardingSteps.HOME_PAGE_WELCOME.ordinal,
            headerText = context.getString(R.string.wp_home_onboarding_welcome_header, organizationName),
            imageResId = R.drawable.onboarding_welcome,
            titleText = context.getString(R.string.wp_home_onboarding_welcome_title, nickname),
            descriptionText = context.getString(R.string.wp_home_onboarding_welcome_description),
            showVideoIcon = false,
            showNextIcon = false,
            onNextClickedFunction = { scrollToNextPage() },
            onPrevClickedFunction = { scrollToPreviousPage() },
            onVideoClickedFunction = { showWelcomeVideo() },
            videoUrl = null
        )

    }

    /*
     * Reset the status bar color to default
     */
    private fun resetStatusBarColor() {
        requireActivity().window.statusBarColor = Color.TRANSPARENT
    }
}
