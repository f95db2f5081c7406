/*
 * Runs a mid-login onboarding screen that shows an organization's terms and conditions and ends
 * with an accepted or declined result. At first the body shows a short sentence with one
 * underlined, tappable term. Tapping it fetches the full terms HTML through the component API and
 * swaps the sentence for a WebView. Accept and Decline both broadcast a loading action, and the
 * button composable listens for it to disable both buttons and show a spinner. The outcome is kept
 * in termsAccepted, sent as a local broadcast and set as the activity result before the activity
 * finishes. The lateinit MutableState fields are created inside setContent, so every composable
 * that reads them depends on that assignment running first.
 */
package com.brivitra.patientengagement.onboarding.views

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.midlogin.MidLoginActivity
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.util.OnboardingLoadingIndicatorBroadcasts

/**
 * The view that presents the Org Terms and Conditions to the user.
 */
class OrgTermsConditionsView : MidLoginActivity() {
    /**
     * Written by the accept and decline paths just before finishWithResult, which puts it in the
     * broadcast extra and uses it to pick the result code. It starts false, so any finish without
     * a successful accept reports the terms as not accepted.
     */
    private var termsAccepted: Boolean = false
    /**
     * Read from the intent in onCreate. It stays null when the extra is missing, and then no
     * progress dots are drawn. TermsConditionsProgressDotsView looks in it for the
     * ORG_TERMS_CONDITIONS step to find the current position.
     */
    private var progressDotSteps: List<*>? = null
    /**
     * Full terms HTML from the fetch callback, empty until a fetch succeeds. It is lateinit
     * because the remembered state only exists once setContent runs, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var termsString: MutableState<String>
    /**
     * Decoded organization logo. It stays null until the image loader succeeds, and until then
     * OrgLogoImage falls back to the default splash logo.
     */
    private lateinit var orgLogo: MutableState<ImageBitmap?>
    /**
     * Logo address taken from the "LogoURL" intent extra. It is null when that extra is absent,
     * and then no download is started.
     */
    private lateinit var orgLogoURL: MutableState<String?>
    /**
     * Set to false when the terms link is tapped and back to true when the WebView reports that
     * the page has finished loading.
     */
    private lateinit var isLoadingComplete: MutableState<Boolean>
    /**
     * True shows the link sentence and false shows the WebView with the full terms. In the code
     * here, only a successful terms fetch changes it, and only to false.
     */
    private lateinit var hideFullTermsContent: MutableState<Boolean>
    /**
     * Looked up once when the activity is constructed and may be null when no component is
     * registered. Only OrgLogoImage uses this field, while the accept, decline and fetch paths
     * each do their own lookup.
     */
    private val myChartRefApi: IMyChartRefComponentAPI? =
        ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )
    /**
     * Read once when the activity is constructed. When there is no organization context it is
     * null, and the link text then uses an empty organization name.
     */
    private val organization: IPEOrganization? =
        ContextProvider.get().getOrganizationContext()?.organization

    /**
     * Reads the progress-dot extra, then builds the Compose tree. The tree creates the shared
     * state fields, starts the logo download and renders the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The MidLoginActivity setup must run before content is set.
        super.onCreate(savedInstanceState)

        // Cache the progress dot steps
        progressDotSteps = this.intent.getSerializableExtraCompat(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
            java.io.Serializable::class.java
        ) as List<*>?

        setContent {
            // Back navigation is disabled on this screen
            BackHandler(true) { }

            // remember returns the same state object on every recomposition, so reassigning the
            // lateinit fields here each time is harmless. The state is rebuilt fresh only when the
            // activity itself is recreated.
            termsString = remember { mutableStateOf("") }
            hideFullTermsContent = remember { mutableStateOf(true) }
            orgLogo = remember { mutableStateOf<ImageBitmap?>(null) }
            orgLogoURL = remember { mutableStateOf<String?>(null) }
            // Starts true and only becomes false after a tap on the terms link.
            isLoadingComplete = remember { mutableStateOf(true) }

            // This check runs on each recomposition of the setContent lambda and rewrites the same
            // value, which does not change the state's contents.
            if (this.intent.hasExtra("LogoURL")) {
                // Bundle.getString returns null when the stored value is not a String, so the logo
                // URL can still end up null here.
                orgLogoURL.value = intent.extras?.getString("LogoURL")
            }

            // Perform on logo url loaded
            LaunchedEffect(orgLogoURL) {
                // The effect key is the MutableState holder, not its value, and the holder stays
                // the same object. So this block runs on first composition and sees the URL
                // assigned just above; with a null URL nothing is requested.
                orgLogoURL.value?.let { logoURL ->
                    ImageLoader.loadImage(this@OrgTermsConditionsView, IImageDataSource { logoURL }, object : IImageLoaderListener {
                        override fun onImageLoaded(image: BitmapDrawable, fromDataSource: IImageDataSource) {
                            // Writing the state makes OrgLogoImage recompose and replace the
                            // default logo with the downloaded one.
                            orgLogo.value = image.bitmap.asImageBitmap()
                        }

                        // A failed download is ignored, so the default splash logo, or nothing,
                        // stays on screen.
                        override fun onImageLoadFailed(fromDataSource: IImageDataSource) {}
                    })
                }
            }

            // Render the entire view
            Surface(
                modifier = Modifier.fillMaxSize(),
                content = { OrgTermsConditionsComposeView() },
            )
        }
    }

    /**
     * Renders the Compose for the Org Terms.
     */
    @Composable
    private fun OrgTermsConditionsComposeView() {
        // Only the landscape branch uses this, to read the header title string.
        val context = LocalContext.current

        // The layout is chosen from the constraints: it is wide when maxWidth is greater than
        // maxHeight. For example, 800x400dp gives a Row whose header and body each take half the
        // width, while 400x400dp gives portrait. In portrait the body Column starts below a spacer
        // whose fraction is 56dp divided by maxHeight; with 700dp that is 0.08, which is 56dp. The
        // 72dp header Column is declared after it in the same Box, so it draws on top and overlaps
        // the body by 16dp.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.wp_ExtremelyLightGrey)),
            content = {
                val wideScreen = remember { mutableStateOf(false) }
                wideScreen.value = maxWidth > maxHeight

                if (wideScreen.value) {
                    // Render Landscape View
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White),
                        content = {
                            // Render the header on the left half
                            Box(
                                modifier = Modifier.weight(0.5F),
                                content = {
                                    val headerText =
                                        context.getString(R.string.wp_onboarding_org_terms)
                                    TermsConditionsHeaderLandscapeView(headerText)
                                }
                            )

                            // Render the rest on the right half
                            TermsConditionsSecondHalf(Modifier.weight(0.5F), true)
                        }
                    )
                } else {
                    // Render Portrait View
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White),
                        content = {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                content = {
                                    // Leave room for the header plus some padding
                                    Spacer(
                                        modifier = Modifier
                                            .fillMaxHeight(
                                                fraction = 56.dp / this@BoxWithConstraints.maxHeight
                                            )
                                    )

                                    // Render the body
                                    TermsConditionsSecondHalf(Modifier.weight(1F), false)
                                }
                            )

                            // Render the header at the top
                            Column(
                                modifier = Modifier.height(72.dp),
                                content = {
                                    TermsConditionsHeaderView()
                                }
                            )
                        }
                    )
                }
            }
        )
    }

    /**
     * Renders the body of view. The body includes the hidden and shown full terms content.
     */
    @Composable
    private fun TermsConditionsBodyView() {
        // Reading the state value subscribes this composable, so the fetch callback's flip to
        // false switches the body to the WebView on the next frame.
        if (hideFullTermsContent.value) {
            // This is the initial view: the sentence with the tappable term.
            HideFullTermsConditionsContentView()
        } else {
            // This branch is reached only after a successful fetch, so termsString already holds
            // the HTML.
            ShowFullTermsConditionsContentView()
        }
    }

    /**
     * Renders the view buttons.
     */
    @Composable
    private fun TermsConditionsButtonsView(
        primaryText: String,
        primaryAction: () -> Unit,
        secondaryText: String,
        secondaryAction: () -> Unit,
    ) {
        // Remembered per button block. Nothing in this code sets it back to false, so once loading
        // starts the buttons stay disabled until the activity finishes.
        val isLoading = remember { mutableStateOf(false) }

        // Shows the loading indicator once a loading broadcast arrives
        val loadingReceiver by lazy {
            // The receiver ignores the intent's extras. Any broadcast that matches the filter
            // turns loading on.
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Updating the state recomposes the block. Both AndroidView update lambdas
                    // then disable their buttons, and the spinner appears.
                    isLoading.value = true
                }
            }
        }
        // The action OnboardingLoadingIndicatorBroadcasts.showLoadingIndicator sends, which accept
        // and decline both call.
        val loadingFilter by lazy { IntentFilter(OnboardingLoadingIndicatorBroadcasts.ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR) }

        // The same context is used to register and to unregister, so the two calls match.
        val context = LocalContext.current

        // The constant key makes registration happen once, when the buttons enter composition, and
        // removal happen when they leave. The effect captures the receiver from the first
        // composition, so onDispose unregisters the same instance that was registered, even though
        // later recompositions create new lazy holders.
        DisposableEffect(true) {
            // This must be registered before a button is tapped, because showLoadingIndicator is
            // sent right away from the click handlers.
            BroadcastManager.registerLocalReceiver(context, loadingReceiver, loadingFilter)
            onDispose {
                // Without this, the receiver would keep a reference to the isLoading state after
                // the composable leaves the screen.
                BroadcastManager.unregisterLocalReceiver(context, loadingReceiver)
            }
        }

        // The Box stacks the button column and the spinner, so the spinner can be centered over
        // the buttons instead of pushing them aside.
        Box(
            modifier = Modifier
                .height(IntrinsicSize.Min)
                .padding(vertical = 16.dp)
                .padding(horizontal = 16.dp),
            content = {
                Column(
                    content = {
                        AndroidView(
                            factory = { viewContext ->
                                Button(viewContext).apply {
                                    // factory runs only once per AndroidView, so the label and the
                                    // click handler are fixed from the first composition. Only the
                                    // update lambda runs again, when isLoading changes.
                                    text = primaryText
                                    // The click calls accept, via the lambda passed in by
                                    // TermsConditionsSecondHalf.
                                    setOnClickListener { primaryAction() }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            update = { button -> button.isEnabled = !isLoading.value }
                        )

                        // Spacer between the two buttons
                        Spacer(
                            modifier = Modifier.padding(vertical = 4.dp)
                        )

                        AndroidView(
                            factory = { viewContext ->
                                Button(viewContext).apply {
                                    // Same rule as the primary button: the text and handler are
                                    // set once, and the enabled state comes from update.
                                    text = secondaryText
                                    // The click calls decline, via the lambda passed in by
                                    // TermsConditionsSecondHalf.
                                    setOnClickListener { secondaryAction() }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            update = { button -> button.isEnabled = !isLoading.value }
                        )
                    }
                )

                // Loading circle is displayed over the buttons
                if (isLoading.value) {
                    // Drawn only while loading. It is aligned to the Box center, which puts it
                    // over the middle of the two buttons.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .height(IntrinsicSize.Max),
                        color = Color(0xFF0091EA),
                        strokeWidth = 6.dp
                    )
                }
            }
        )
    }

    /**
     * Renders the orgTerms compose when the terms are hidden.
     */
    @Composable
    private fun HideFullTermsConditionsContentView() {
        // Used to format the link and accessibility strings from resources.
        val context = LocalContext.current

        // Setup parameters for building the linkable text
        val organizationName = organization?.organizationName ?: ""
        // This name is both a format argument of the link string and the text that gets underlined
        // and made tappable.
        val termsName = context.getString(R.string.wp_onboarding_org_terms_name)
        // The full sentence that contains the terms name and the organization name.
        val link = context.getString(
            R.string.wp_onboarding_org_terms_link,
            termsName,
            organizationName
        )
        // A separate wording of the same sentence, meant to be read aloud by accessibility
        // services.
        val accessibilityLink = context.getString(
            R.string.wp_onboarding_org_terms_ax_link,
            termsName,
            organizationName
        )
        // Splitting on the terms name gives the text before and after it. For example, "Read A for
        // B" split on "A" gives ["Read ", " for B"]. If the name is missing, the list holds only
        // the whole sentence; if the name appears twice, it has three parts and only the first two
        // are used.
        val linkParts = AnnotatedString(link).split(termsName)
        // The result is the first part, then the underlined, tagged terms name, then the second
        // part, so only the name carries the click annotation.
        val linkText = buildAnnotatedString {
            append(linkParts[0])
            // The annotation value is empty; the onClick handler only checks whether the tag is
            // present at the tapped offset.
            pushStringAnnotation(tag = "linkArea", annotation = "")
            withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                append(termsName)
            }
            // Closes the annotation so the trailing text does not carry the link tag.
            pop()
            // The guard covers a sentence without the terms name, where split returned a single
            // part. In that case the name is appended after the whole sentence.
            if (linkParts.size > 1) {
                append(linkParts[1])
            }
        }

        // The Column centers the link sentence across the full width.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            content = {
                ClickableText(
                    text = linkText,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(horizontal = 24.dp)
                        .semantics {
                            // Accessibility services read this string instead of the visible
                            // sentence.
                            contentDescription = accessibilityLink
                        }
                        .clickable {
                            // A second route to the same load, through the clickable modifier. It
                            // also gives the element a click action that accessibility services
                            // can trigger.
                            isLoadingComplete.value = false
                            loadOrgTermsConditions()
                        },
                    style = TextStyle(textAlign = TextAlign.Center),
                    onClick = { offset ->
                        linkText
                            .getStringAnnotations(tag = "linkArea", start = offset, end = offset)
                            .firstOrNull()
                            ?.let {
                                // This runs only when the tapped offset falls inside the
                                // "linkArea" range. Taps on the plain text before or after the
                                // name do nothing on this path.
                                isLoadingComplete.value = false
                                loadOrgTermsConditions()
                            }
                    }
                )
            }
        )
    }

    /**
     * Renders the orgTerms compose when the terms are shown.
     */
    @Composable
    private fun ShowFullTermsConditionsContentView() {
        // The WebView is created with this context.
        val context = LocalContext.current

        // The UTF-8 bytes are Base64-encoded so loadData takes the HTML byte for byte, and
        // characters such as # or % are not read as URL syntax. For example, "<p>" is three bytes
        // and encodes to "PHA+" with no padding needed.
        val encodedTerms = Base64.encodeToString(
            termsString.value.encodeToByteArray(), Base64.NO_PADDING
        )

        // factory runs once, so only the encoded text from the first composition is loaded. That
        // text is the fetched HTML, because termsString is set before hideFullTermsContent turns
        // false.
        AndroidView(
            factory = {
                WebView(context).apply {
                    // The client is set before loadData so the finish callback is in place for the
                    // first page.
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            // Marks loading complete once the terms page has rendered.
                            isLoadingComplete.value = true
                        }
                    }

                    // The "base64" encoding argument tells the WebView to decode the data before
                    // parsing it as UTF-8 HTML.
                    loadData(encodedTerms, "text/html; charset=utf-8", "base64")
                }
            },
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .fillMaxHeight()
                .semantics(mergeDescendants = false) {
                    // Groups the web content for screen readers, so it is traversed as one block
                    // in reading order.
                    isTraversalGroup = true
                }
        )
    }

    /**
     * Accepts the terms and conditions.
     *
     * @param context [Context] the current Activity's context
     */
    private fun acceptTermsConditions(context: Context) {
        // The API is looked up again here instead of using the myChartRefApi field.
        val miscComponentApi = ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )

        // With no API there is nothing to call, so the screen finishes at once as not accepted,
        // without showing a loading indicator.
        if (miscComponentApi == null) {
            termsAccepted = false
            finishWithResult()
            return
        }

        // The broadcast reaches the receiver in TermsConditionsButtonsView, which disables both
        // buttons and shows the spinner while the request runs.
        OnboardingLoadingIndicatorBroadcasts.showLoadingIndicator(context)

        // Accept the terms
        miscComponentApi.acceptOrgTerms(object :
            IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener {
            // A failed accept is reported the same way as a decline, with RESULT_CANCELED and a
            // false extra.
            override fun onFailed() {
                termsAccepted = false
                finishWithResult()
            }

            // Only this path sets termsAccepted to true.
            override fun onSucceeded() {
                // This must be set before finishWithResult, which reads it for the extra and the
                // result code.
                termsAccepted = true
                finishWithResult()
            }
        })
    }

    /**
     * Declines the terms and then finish the activity with cancelled result.
     *
     * @param context [Context] the current Activity's context
     */
    private fun declineTerms(context: Context) {
        // A fresh lookup, as in acceptTermsConditions.
        val miscComponentAPI = ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )

        // With no API the decline cannot be logged, so the screen finishes right away as not
        // accepted.
        if (miscComponentAPI == null) {
            termsAccepted = false
            finishWithResult()
            return
        }

        // Sent even though finishing follows at once, so the buttons show as disabled until the
        // activity closes.
        OnboardingLoadingIndicatorBroadcasts.showLoadingIndicator(context)

        // Decline the terms
        miscComponentAPI.logOrgTermsDeclined()
        // This is set after logging, so finishWithResult reports the decline.
        termsAccepted = false

        // Finish the cancelled onboarding step
        finishWithResult()
    }

    /**
     * Requests the full terms content and shows it once it arrives.
     */
    private fun loadOrgTermsConditions() {
        // With no API the tap does nothing. The link view stays up and isLoadingComplete stays
        // false.
        val api = ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        ) ?: return

        // The fetch is asynchronous. The result arrives through the listener below and is applied
        // through the shared state fields.
        api.fetchOrgTermsConditions(
            false,
            object : IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener {
                // termsString is set before hideFullTermsContent, so when the WebView is first
                // composed it already encodes the fetched HTML.
                override fun onSucceeded(data: String) {
                    // Render full terms content next
                    termsString.value = data
                    // Flipping this swaps TermsConditionsBodyView from the link sentence to the
                    // WebView.
                    hideFullTermsContent.value = false
                }

                // On failure the state is left unchanged, so the link sentence stays and another
                // tap retries the fetch.
                override fun onFailed() {
                }
            }
        )
    }

    /**
     * Broadcasts the terms and conditions result and closes the view.
     */
    private fun finishWithResult() {
        // The same intent is used both as the local broadcast and as the activity result data. Its
        // boolean extra carries termsAccepted.
        val intent =
            Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE").apply {
                putExtra(
                    "IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE",
                    termsAccepted
                )
            }

        // The broadcast is sent before setResult and finish, so listeners are told even though
        // this activity is closing.
        BroadcastManager.sendLocalBroadcast(this, intent)

        // An accepted result uses the custom result code 10000, and anything else uses
        // RESULT_CANCELED.
        if (termsAccepted) {
            setResult(10000, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }

        // Close the terms and conditions view
        finish()
    }

    /**
     * Renders the part of the view that holds the progress dots, the terms body and the buttons.
     *
     * @param modifier [Modifier] to set this composable's position and/or behavior
     * @param wideScreen [Boolean] if the current screen is landscape or portrait
     */
    @Composable
    private fun TermsConditionsSecondHalf(modifier: Modifier, wideScreen: Boolean) {
        // Gives access to the Accept and Decline labels.
        val context = LocalContext.current
        // Each call site keeps its own scroll position. Switching between portrait and landscape
        // uses a different call site, so the position is not carried across the switch.
        val scrollState = rememberScrollState()

        // The column fills the given modifier's space: half the width in landscape, or the
        // weighted area below the header in portrait.
        BoxWithConstraints(
            modifier = modifier.fillMaxSize(),
            content = {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    content = {
                        TermsConditionsProgressDotsView(wideScreen)

                        Column(
                            modifier = Modifier
                                .weight(1F)
                                .verticalScroll(scrollState),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            content = { TermsConditionsBodyView() }
                        )

                        TermsConditionsButtonsView(
                            context.getString(R.string.wp_onboarding_org_terms_accept_button),
                            { acceptTermsConditions(context) },
                            context.getString(R.string.wp_onboarding_org_terms_decline_button),
                            { declineTerms(context) },
                        )
                    }
                )
            }
        )
    }

    /**
     * Renders the progress dots indicator for the onboarding flow.
     *
     * @param wideScreen [Boolean] indicating if the screen is wide
     */
    @Composable
    fun TermsConditionsProgressDotsView(wideScreen: Boolean) {
        // Nothing is drawn when the intent carried no step list.
        progressDotSteps?.let { steps ->
            val currentProgressStep = steps.indexOf(
                IOnboardingComponentAPI.MidLoginOnboardingSteps.ORG_TERMS_CONDITIONS
            )
            // The total number of steps is used both for the spoken count and for how many dots
            // are drawn.
            val progressDotsCount = steps.size
            val context = LocalContext.current
            // The spoken position is 1-based. For steps [X, ORG_TERMS_CONDITIONS, Y] the index is
            // 1, giving "2" of "3". If the step is missing, indexOf returns -1 and the first
            // argument becomes "0".
            val progressDotsContentDescription =
                context.getString(
                    R.string.wp_onboarding_progress_dots,
                    (currentProgressStep + 1).toString(),
                    progressDotsCount.toString()
                )

            // Only show progress if greater than 1
            if (progressDotsCount > 1) {
                // mergeDescendants lets screen readers announce the whole row as one "step n of m"
                // description instead of individual dots. zIndex raises the row above its
                // siblings.
                LazyRow(
                    modifier = Modifier
                        .padding(top = if (wideScreen) 16.dp else 4.dp)
                        .padding(bottom = 4.dp)
                        .padding(start = if (wideScreen) 8.dp else 0.dp)
                        .semantics(mergeDescendants = true) {
                            // Provide the current terms page
                            contentDescription = progressDotsContentDescription
                        }
                        .zIndex(3F),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    content = {
                        // Render all progress dot steps
                        items(steps.size) { index ->
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .background(
                                        color = if (index <= currentProgressStep) {
                                            // Dots up to and including the current step are dark.
                                            // With current index 1 of 3, dots 0 and 1 are dark and
                                            // dot 2 is light; with -1, all dots are light.
                                            Color.DarkGray
                                        } else {
                                            // These are the steps after the current one.
                                            Color.LightGray
                                        },
                                        shape = CircleShape
                                    )
                            )
                        }
                    }
                )
            }
        }
    }

    /**
     * Renders the Org Terms Header layout.
     */
    @Composable
    private fun TermsConditionsHeaderView() {
        // Gives access to the header title string.
        val context = LocalContext.current

        // The portrait header fills the 72dp Column it sits in. The background is drawn first,
        // then the title is spaced by weights of 0.05, 0.03, 0.6 and 0.08.
        Box(
            modifier = Modifier.fillMaxSize(),
            content = {
                // Render the header's background
                OnboardingHeaderBackgroundImage(
                    modifier = Modifier.fillMaxSize(),
                    wideScreen = false
                )

                Box(
                    modifier = Modifier.fillMaxSize(),
                    content = {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            content = {
                                // Render arrangement space
                                Spacer(modifier = Modifier.weight(0.05F))

                                // Render header title text
                                val title = context.getString(R.string.wp_onboarding_org_terms)
                                Text(
                                    text = title,
                                    modifier = Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .semantics {
                                            // Set title as the header
                                            heading()
                                        },
                                    color = Color.Black,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.h2
                                )

                                // Render arrangement space
                                Spacer(modifier = Modifier.weight(0.03F))

                                Box(
                                    modifier = Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .weight(0.6F),
                                    content = { }
                                )

                                // Render arrangement space
                                Spacer(modifier = Modifier.weight(0.08F))
                            }
                        )
                    }
                )
            }
        )
    }

    /**
     * Renders the Org Terms Header layout for a landscape view.
     *
     * @param title [String] of the header text to be displayed
     */
    @Composable
    private fun TermsConditionsHeaderLandscapeView(title: String) {
        // The landscape header fills its half of the Row. Around the title (weight 0.2) and the
        // logo (0.4) there is spacing of 0.1 above and 0.3 below.
        Box(
            modifier = Modifier.fillMaxSize(),
            content = {
                // Render the header's background
                OnboardingHeaderBackgroundImage(
                    modifier = Modifier.fillMaxSize(),
                    wideScreen = true
                )

                // Render the header items over the background
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    content = {
                        // Render arrangement space
                        Spacer(modifier = Modifier.weight(0.1F))

                        // Render header title text
                        Text(
                            text = title,
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .weight(0.2F)
                                .semantics {
                                    // Set title as the header
                                    heading()
                                },
                            color = Color.Black,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.h2
                        )

                        OrgLogoImage(
                            modifier = Modifier
                                .weight(0.4F)
                                .padding(horizontal = 48.dp)
                        )

                        // Render arrangement space
                        Spacer(modifier = Modifier.weight(0.3F))
                    }
                )
            }
        )
    }

    /**
     * Renders the background image for the header layout.
     *
     * @param modifier [Modifier] to set this composable's position and/or behavior
     * @param wideScreen [Boolean] if the current screen is in landscape
     */
    @Composable
    private fun OnboardingHeaderBackgroundImage(
        modifier: Modifier,
        wideScreen: Boolean
    ) {
        // decodeResource returns a bitmap scaled for the screen density. Its pixel width is used
        // to place the image.
        val headerBitmap = BitmapFactory.decodeResource(
            LocalContext.current.resources,
            R.drawable.onboarding_icon_background
        )
        // The bitmap is converted to an ImageBitmap so drawImage can paint it on a Compose Canvas.
        val bitmap = headerBitmap.asImageBitmap()
        // The margin is in pixels: 16dp times density. At density 2.5 it is 40px.
        val imageMargin = 16 * resources.displayMetrics.density

        // Two canvases are stacked: first a blurred light-gray rectangle, then the image.
        // drawRect's default size runs from topLeft to the far corner. In portrait that makes a
        // strip one margin tall at the bottom; for example, a 144px header with a 32px margin
        // gives a strip from y 112 to 144. In landscape the whole area is filled. The image sits
        // one margin from the top, and horizontally it is one margin from the left in landscape or
        // right-aligned one margin from the edge in portrait.
        Box(
            modifier = modifier,
            content = {
                // Blurred shadow layer below the background image
                Canvas(
                    modifier = modifier.blur(4.dp),
                    onDraw = {
                        drawRect(
                            color = Color.LightGray,
                            topLeft = Offset(
                                0F,
                                if (wideScreen) 0F else size.height - imageMargin
                            )
                        )
                    }
                )

                // Render the background image
                Canvas(
                    modifier = modifier,
                    onDraw = {
                        drawImage(
                            image = bitmap,
                            topLeft = Offset(
                                if (wideScreen) imageMargin else size.width - bitmap.width - imageMargin,
                                imageMargin
                            )
                        )
                    }
                )
            }
        )
    }

    /**
     * Renders the organization logo image layout.
     *
     * @param modifier [Modifier] to set this composable's position and/or behavior
     */
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    private fun OrgLogoImage(modifier: Modifier) {
        // The downloaded logo takes priority. If it is missing, the default splash logo is used;
        // if both are missing, nothing is drawn.
        if (orgLogo.value != null) {
            // Both images are hidden from accessibility services and have no content description.
            Image(
                bitmap = orgLogo.value!!,
                contentDescription = null,
                modifier = modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .semantics { invisibleToUser() }
            )
        } else if (myChartRefApi?.getSplashLogoResId() != null) {
            // Show the default organization logo until the organization logo is downloaded
            Image(
                painter = painterResource(id = myChartRefApi.getSplashLogoResId()),
                contentDescription = null,
                modifier = modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .semantics { invisibleToUser() }
            )
        }
    }
}
