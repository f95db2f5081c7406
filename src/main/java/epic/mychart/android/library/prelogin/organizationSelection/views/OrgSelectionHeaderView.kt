/*
 * Builds the organization selection screen's header in Jetpack Compose, in two forms: an internal
 * one with a curved image background, a title row with a three dot menu, a search bar, location
 * text and a loading cover, and a public one with a title, a location button and a search bar.
 * Both read and write the shared state from OrgSelectionActivity.getOrgSelectionState(), so
 * typing, voice input or the clear button update searchBarText and the composables recompose from
 * it. The internal form stores its voice launcher and preferences callback in file-level variables
 * that the microphone button and the menu read later. It must therefore be composed before those
 * controls are used. In the internal form, each change to the search text cancels any running
 * search job and then starts searchOrganizations again on a background dispatcher.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.speech.RecognizerIntent
import android.util.TypedValue
import android.widget.TextView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.onboarding.R as OnboardingR
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.utilities.PermissionUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.max

/**
 * Launcher used to start the voice-to-text activity from the search bar.
 */
private lateinit var voiceToTextActivityResultLauncher: ActivityResultLauncher<Intent>
/**
 * Set by the internal OrgSelectionHeaderView on each composition and invoked by the three dot
 * menu's settings item; while it is still null, that item only closes the menu.
 */
private var onLaunchPrefsClick: (() -> Unit)? = null

/**
 * A job used to debounce rapid triggers regarding the search views.
 */
private var coroutineJob: Job? = null

/**
 * This composable contains the elements within the header view: the curved background, the search header
 * and the cover shown while loading.
 */
@Composable
internal fun OrgSelectionHeaderView(
    voiceToTextLauncher: ActivityResultLauncher<Intent>,
    launchPrefsOnClick: () -> Unit,
) {
    //Captures the voice-to-text launcher to handle the search bar microphone actions
    voiceToTextActivityResultLauncher = voiceToTextLauncher
    // Both assignments repeat on every recomposition, so the file-level values hold the latest
    // launcher and callback. The microphone action reads the launcher as a lateinit, so using it
    // before this line has run throws UninitializedPropertyAccessException.
    onLaunchPrefsClick = launchPrefsOnClick

    val headerBackgroundColor = colorResource(id = R.color.wp_ExtremelyLightGrey)
    val modifier = Modifier
        .background(headerBackgroundColor)
    // Later children are drawn above earlier ones, so the curved background sits lowest, the
    // search header goes over it, and the loading cover comes last, on top, where it can intercept
    // touches.
    ConstraintLayout(modifier) {
        // Allows for handling to the constraint references for the [ConstraintLayout]
        val (
            headerBackground,
            searchHeader,
            loadingOverlay,
        ) = createRefs()

        Column(
            modifier = Modifier
                .constrainAs(headerBackground) {
                    // The background's top follows the search header's top rather than the
                    // parent's, so the fixed 200.dp curve sits behind the title and search rows
                    // whatever height that header wraps to.
                    top.linkTo(searchHeader.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.matchParent
                }
                .height(200.dp)
        ) {
            HeaderBackgroundView()
        }

        Column(
            modifier = Modifier.constrainAs(searchHeader) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.matchParent
                height = Dimension.wrapContent
            }
        ) {
            SearchHeaderView()
        }

        // Linking to both the parent's top and bottom with a fillToConstraints height makes the
        // cover span the header's full height, whatever the search header's content.
        Column(
            modifier = Modifier.constrainAs(loadingOverlay) {
                top.linkTo(parent.top)
                end.linkTo(parent.end)
                bottom.linkTo(parent.bottom)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            }
        ) {
            LoadingHeaderCover()
        }
    }
}

/**
 * Draws the curved header background across the whole available space.
 */
@Composable
private fun HeaderBackgroundView() {
    OrgSelectHeaderBezierCurve(modifier = Modifier.fillMaxSize())
}

/**
 * Shows the title row, the search bar (in portrait orientation only) and the location row.
 */
@Composable
private fun SearchHeaderView() {
    // Create the search header
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Variables to store the current orientation which determines whether the search bar should be shown
        var orientation by remember { mutableIntStateOf(Configuration.ORIENTATION_PORTRAIT) }
        val configuration = LocalConfiguration.current
        // Only landscape hides the header search bar. Portrait and undefined orientations both
        // keep it.
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE

        // Handle when the configuration changes to allow for recomposition
        LaunchedEffect(configuration) {
            // Configuration is not snapshot state, so the effect is keyed on it and restarts when
            // the object changes; snapshotFlow emits the orientation once as collection starts.
            // The first composition still lays out as portrait because of the initial value above.
            snapshotFlow { configuration.orientation }
                .collect { orientation = it }
        }

        // Create the title row which hides the elements based on whether we're in portrait or landscape orientation
        TitleRow(isLandscape)

        // If in portrait mode, show the search bar within the header view
        if (!isLandscape) {
            // Passing false keeps this bar from taking requestorFocusRequester; in portrait the
            // title in TitleRow takes it instead, and in landscape only the bar inside TitleRow
            // can, so at most one header node holds that requester.
            SearchBarRow(false)
        }
        LocationRow()
    }
}

/**
 * Handles showing the search bar row.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SearchBarRow(enabled: Boolean) {
    val context = LocalContext.current
    val modifier = Modifier
        .fillMaxWidth()
        .padding(start = 8.dp, end = 8.dp)

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Restart the debounced search whenever the search text changes
        LaunchedEffect(OrgSelectionActivity.getOrgSelectionState().searchBarText.value) {
            // cancelAndJoin waits until the previous search job has completed before a new one is
            // launched. For example, typing "a" and then "ab" quickly cancels the "a" search
            // before the "ab" search begins.
            coroutineJob?.cancelAndJoin()
            // The job is launched in the effect's scope, so it is also cancelled when the key
            // changes or this row leaves the composition; Dispatchers.Default keeps the search off
            // the main thread.
            coroutineJob = launch(Dispatchers.Default) {
                OrgSelectionActivity.getOrgSelectionState().searchOrganizations()
            }
        }
        val searchBarText = OrgSelectionActivity.getOrgSelectionState().searchBarText.value

        // The semantics description labels the field for accessibility services. The focus
        // requester is attached only when no organization results are listed and the caller passed
        // enabled = true.
        val searchBarModifier = Modifier
            .weight(1f)
            .wrapContentHeight()
            .semantics {
                // Allow for a content description on the literal search bar
                contentDescription = context.getString(R.string.wp_org_selection_search_bar_content_description)
            }
            .then(
                if (OrgSelectionActivity.getOrgSelectionState().orgResponseList.isEmpty() && enabled) {
                    Modifier
                        .focusRequester(OrgSelectionActivity.getOrgSelectionState().requestorFocusRequester)
                        .focusable()
                } else {
                    // No focus
                    Modifier
                }
            )

        // The field writes straight into searchBarText, which also keys the LaunchedEffect above,
        // so every keystroke restarts the search.
        BasicTextField(
            value = searchBarText,
            onValueChange = { newValue ->
                OrgSelectionActivity.getOrgSelectionState().searchBarText.value = newValue
            },
            modifier = searchBarModifier,
            singleLine = true,
            maxLines = 1,
            decorationBox = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .border(
                            1.dp,
                            Color.Black,
                            shape = RoundedCornerShape(8.dp)
                        )
                ) {
                    // With zero content padding and the inner field passed straight through, the
                    // white rounded box with its black border frames the leading search icon, the
                    // text and the trailing microphone button.
                    TextFieldDefaults.TextFieldDecorationBox(
                        value = OrgSelectionActivity.getOrgSelectionState().searchBarText.value,
                        innerTextField = { it() },
                        enabled = true,
                        singleLine = true,
                        visualTransformation = VisualTransformation.None,
                        interactionSource = MutableInteractionSource(),
                        placeholder = {
                            Text(
                                text = context.getString(R.string.wp_org_selection_search_bar_hint),
                                color = Color.Black,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        },
                        // Leading search icon
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Filled.Search,
                                contentDescription = null,
                                tint = Color.Black
                            )
                        },
                        trailingIcon = {
                            IconButton(
                                onClick = {
                                    checkMicrophonePermission(context)
                                },
                                modifier = Modifier.semantics(true) {
                                    // semantics(true) merges the descendants' semantics into this
                                    // node, so accessibility services read the button as a single
                                    // element with this description.
                                    contentDescription =
                                        context.getString(R.string.wp_org_selection_microphone_content_description)
                                }
                            ) {
                                // The icon's own contentDescription is null because the enclosing
                                // button already carries the spoken label.
                                Icon(
                                    imageVector = ImageVector.vectorResource(id = OnboardingR.drawable.microphone),
                                    contentDescription = null,
                                    tint = Color.Black
                                )
                            }
                        },
                        contentPadding = TextFieldDefaults.textFieldWithoutLabelPadding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 0.dp
                        )
                    )
                }
            }
        )
    }
}

/**
 * A composable method which displays the title label (or the search bar) and the three dot menu.
 */
@Composable
private fun TitleRow(isLandscape: Boolean) {
    val modifier = Modifier
        .padding(start = 8.dp, top = 8.dp, end = 8.dp)
    // Base row for title and menu option
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Side spacing that balances the three dot menu when the title is shown
        val sideModifier = if (isLandscape) {
            Modifier
        } else {
            // In portrait, both side slots get weight 0.1 against the title's 1. All three are
            // weighted, so the title takes 1/1.2, about 83%, of the row's width and stays centered
            // between equal side slots. In landscape, the plain modifier leaves the leading slot
            // empty and the search bar takes the rest.
            Modifier.weight(0.1f)
        }
        // The same modifier is applied to the wrapper row and its empty spacer, so the spacer only
        // fills the width its weight gives it, which is zero in landscape.
        Row(modifier = sideModifier) {
            Spacer(modifier = sideModifier)
        }

        if (isLandscape) {
            Column(modifier = Modifier.weight(1f)) {
                SearchBarRow(true)
            }
        } else {
            val titleModifier = Modifier
                .weight(1f)
                .semantics { heading() }
                .then(
                    if (OrgSelectionActivity.getOrgSelectionState().orgResponseList.isEmpty()) {
                        // While no organization results are listed, the title takes
                        // requestorFocusRequester so it can receive focus; once results arrive,
                        // the plain modifier drops it.
                        Modifier
                            .focusRequester(OrgSelectionActivity.getOrgSelectionState().requestorFocusRequester)
                            .focusable()
                    } else {
                        Modifier
                    }
                )
            val text = LocalContext.current.getString(R.string.wp_org_selection_title)

            Text(
                text = text,
                modifier = titleModifier,
                color = Color.DarkGray,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h6,
            )
        }

        // The menu receives sideModifier too, giving it the same 0.1 weight as the leading slot in
        // portrait, which keeps the title centered.
        ThreeDotMenu(sideModifier)
    }
}

/**
 * This composable contains the cover over the header that is shown while loading. It also captures clicks so the
 * content underneath can't be used.
 */
@Composable
private fun LoadingHeaderCover() {
    val hasOrgConnectionBeenEstablished = OrgSelectionActivity.getOrgSelectionState().isOrgConnectionEstablished.value
    // The cover stays up until an organization connection is established and the organizations
    // list is non-empty; if either condition fails, it is shown.
    if (!hasOrgConnectionBeenEstablished || OrgSelectionActivity.getOrgSelectionState().organizations.isEmpty()) {
        // The 60% translucent grey box handles clicks with a fresh interaction source and no
        // indication, so taps are consumed with no ripple instead of reaching the header controls
        // below.
        Box(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.LightGray.copy(alpha = 0.6f))
                .semantics {}
                .clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null
                ) {
                    // Captures the click so the views underneath can't be touched
                }
        )
    }
}

/**
 * Shows the user's current location inside a hosted Android view.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun LocationRow() {
    // 14.sp is converted to pixels using density and font scale, then applied with COMPLEX_UNIT_PX
    // so the TextView does not scale it again; at density 2 and font scale 1 this gives 28px.
    val locationTextSize = with(LocalDensity.current) { 14.sp.toPx() }
    BoxWithConstraints {
        val context: Context = LocalContext.current
        // TextView.minHeight is measured in pixels, so this is 72 raw pixels, not dp.
        val locationViewMinHeight = 72
        Row(
            modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            val locationText = OrgSelectionActivity.getOrgSelectionState().getLocationText(context)
            val keyboardController = LocalSoftwareKeyboardController.current

            // The factory runs once and sets the first location text; update re-reads
            // getLocationText when this recomposes, so the shown text follows the state. Tapping
            // the text hides the soft keyboard.
            AndroidView(
                factory = { viewContext ->
                    TextView(viewContext).apply {
                        text = locationText
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, locationTextSize)
                        minHeight = locationViewMinHeight
                        setOnClickListener { keyboardController?.hide() }
                    }
                },
                modifier = Modifier.focusable(),
                update = { view ->
                    view.text = OrgSelectionActivity.getOrgSelectionState().getLocationText(context)
                }
            )
        }
    }
}

/**
 * Draws the header's bottom bezier curve: a blurred stroke along the curve and the background image clipped
 * to the area above it.
 */
@Composable
private fun OrgSelectHeaderBezierCurve(modifier: Modifier) {
    // The drawable is decoded on each composition of this function and converted to an ImageBitmap
    // for the clipped canvas below.
    val bitmap = BitmapFactory.decodeResource(
        LocalContext.current.resources,
        OnboardingR.drawable.onboarding_icon_background
    )

    val backgroundImage = bitmap.asImageBitmap()
    // cornerRadius is in pixels, 16 times the display density, for example 32px at density 2; both
    // paths below use it.
    val cornerRadius = 16 * LocalContext.current.resources.displayMetrics.density

    Box {
        // Stroke along the curve
        Canvas(modifier = modifier.blur(4.dp)) {
            val height = size.height
            val width = size.width
            val path = Path()
            path.moveTo(0f, height - cornerRadius)
            // The curve runs from (0, height - cornerRadius) to (width, height - cornerRadius),
            // with its control point at (width / 2, height + cornerRadius / 2 - 6). With a 400px
            // height and cornerRadius 32, the ends sit at y = 368 and the control point at y =
            // 410. The curve's midpoint is then 0.25*368 + 0.5*410 + 0.25*368 = 389, which stays
            // inside the canvas.
            path.quadraticBezierTo(width / 2, cornerRadius / 2 + height - 6, width, height - cornerRadius)
            // The stroke width is the larger of twice the density and 4px: 4px at density 1 or 2,
            // and 6px at density 3. The 4.dp blur on this canvas softens the line.
            drawPath(
                path = path,
                color = Color.Gray,
                style = Stroke(width = max(density * 2f, 4f))
            )
        }
        // Background image clipped to the area above the curve
        Canvas(modifier = modifier) {
            val height = size.height
            val width = size.width
            val path = Path()
            // The clip region runs from the top-left corner down the left edge, along the same
            // curve, up the right edge and back. The image therefore shows only above the curve,
            // and its lower edge lines up with the blurred stroke.
            path.moveTo(0f, 0f)
            path.lineTo(0f, height - cornerRadius)
            path.quadraticBezierTo(width / 2, cornerRadius / 2 + height - 6, width, height - cornerRadius)
            path.lineTo(width, 0f)
            path.close()
            clipPath(path) {
                // The image is drawn as a square whose side is the larger canvas dimension,
                // starting at the top-left, so it covers the whole clip area; for example, a 1080
                // by 400 canvas draws it at 1080 by 1080 and the clip cuts off the lower part.
                val imageSize = (if (width > height) width else height).toInt()
                drawImage(
                    image = backgroundImage,
                    dstSize = IntSize(imageSize, imageSize)
                )
            }
        }
    }
}

/**
 * This composable will show a three dot menu to access the preferences page.
 */
@Composable
private fun ThreeDotMenu(modifier: Modifier) {
    val context = LocalContext.current
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // In portrait, the weight makes this spacer the row's only weighted child, so it takes all
        // the width the icon button leaves and pushes the button to the row's end; in landscape it
        // has no width.
        Spacer(modifier = modifier)
        // Stateful variable used to determine whether the menu should be expanded or not
        val isContentExpanded = remember { mutableStateOf(false) }

        // IconButton containing the three dot menu icon
        IconButton(onClick = { isContentExpanded.value = !isContentExpanded.value }) {
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = context.getString(R.string.wp_org_selection_three_dot_menu_content_description)
            )
            // The dropdown is declared inside the button's content so it is positioned relative to
            // the button; tapping outside it calls onDismissRequest, which closes it.
            DropdownMenu(
                expanded = isContentExpanded.value,
                onDismissRequest = { isContentExpanded.value = false }
            ) {
                // The item closes the menu before invoking the stored preferences callback; if the
                // internal header has not set that callback, nothing else happens.
                DropdownMenuItem(onClick = {
                    isContentExpanded.value = false
                    onLaunchPrefsClick?.invoke()
                }) {
                    Text(
                        text = context.getString(R.string.wp_org_selection_three_dot_menu_view_settings)
                    )
                }
            }
        }
    }
}

/**
 * Checks for whether the user has permitted the microphone permission. Once granted, the ACTION_RECOGNIZE_SPEECH
 * intent is launched with extras for both the language and the model type.
 *
 * @param context the activity context to which to perform the request from
 */
private fun checkMicrophonePermission(context: Context) {
    // The context is cast to MyChartActivity, so this must be called from a composition hosted in
    // that activity type; any other context throws ClassCastException. Denial, an unrequested
    // permission and an unshown dialog all end without further action.
    PermissionUtil.requestPermission(
        context as MyChartActivity,
        PermissionGroup.AUDIO,
        PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
        R.string.wp_permissions_microphone_error_title,
        R.string.wp_permissions_microphone_error_message,
        object : PermissionUtil.PermissionListener {

            override fun onPermissionDenied() {
                //No-op
            }

            override fun onPermissionNotRequested() {
                //No-op
            }

            override fun onDialogNotShown() {
                //No-op
            }

            // Only a granted permission continues: the free-form speech intent is started through
            // the file-level launcher stored by the internal header, and its result goes to the
            // callback registered with that launcher.
            override fun onPermissionGranted() {
                // Launch voice to text after checking microphone permission
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
                }
                voiceToTextActivityResultLauncher.launch(intent)
            }
        }
    )
}

/**
 * Composable for the header of the organization selection screen.
 *
 * Contains:
 * - Title
 * - Location button
 * - Search bar
 */
@Composable
fun OrgSelectionHeaderView(
    context: Context,
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    // Unlike the internal header, the initial orientation is read from the configuration, so the
    // first frame already uses the right padding; the effect below keeps it current when the
    // configuration changes.
    val orientation = remember { mutableIntStateOf(configuration.orientation) }

    // Track orientation changes
    LaunchedEffect(configuration) {
        snapshotFlow { configuration.orientation }.collect { orientation.intValue = it }
    }

    // Keyed on Unit, onHeaderViewLaunched runs once each time this header enters the composition,
    // not on recompositions.
    LaunchedEffect(Unit) {
        OrgSelectionActivity.getOrgSelectionState().onHeaderViewLaunched()
    }

    // Determine padding based on orientation
    val horizontalPadding = if (orientation.intValue == Configuration.ORIENTATION_PORTRAIT) 16.dp else 48.dp

    // Portrait gets 16.dp side padding; landscape and undefined orientations get 48.dp.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding)
    ) {
        // The constraints stack the title, the location button and the search bar vertically, in
        // that order.
        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            val (title, locationButton, searchBar) = createRefs()

            // Title
            Text(
                text = stringResource(id = R.string.wp_org_selection_title),
                modifier = Modifier
                    .semantics { heading() }
                    .constrainAs(title) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    }
            )

            // Location button
            LocationServicesButton(
                label = OrgSelectionActivity.getOrgSelectionState().getLocationText(context),
                textSize = 18f,
                iconSize = 20,
                context = context,
                modifier = Modifier.constrainAs(locationButton) {
                    top.linkTo(title.bottom)
                    start.linkTo(parent.start)
                    // With both start and end linked, the button sits between the parent's start
                    // and the title's end, centered there by the default bias.
                    end.linkTo(title.end)
                }
            )

            // Search Bar Row
            SearchBarRow(
                context = context,
                modifier = Modifier.constrainAs(searchBar) {
                    top.linkTo(locationButton.bottom)
                    end.linkTo(parent.end)
                    start.linkTo(parent.start)
                    // fillToConstraints stretches the search bar across the full width between the
                    // parent's start and end.
                    width = Dimension.fillToConstraints
                }
            )
        }
    }
}

/**
 * Location button; hides the keyboard and requests the location dialog when clicked.
 */
@Composable
private fun LocationServicesButton(
    label: String,
    textSize: Float,
    iconSize: Int,
    context: Context,
    modifier: Modifier = Modifier
) {
    val keyboardController = LocalSoftwareKeyboardController.current

    // The CoreButton is configured once in the factory with the label passed in; update resets its
    // text from getLocationText on recomposition, so label only supplies the first value.
    AndroidView(
        factory = { buttonContext ->
            CoreButton(buttonContext).apply {
                setText(label)
                setIcon(R.drawable.menu_onmyway)
                setType(CoreButton.ButtonType.STANDARD)
                setPriority(ButtonPriority.SECONDARY)
                setTone(ButtonTone.NEUTRAL)
                setTextSize(textSize)
                setIconSize(iconSize)
                // A click hides the soft keyboard and sets locationDialogVisible in the shared
                // state; this composable only sets that flag.
                setOnClickListener {
                    keyboardController?.hide()
                    OrgSelectionActivity.getOrgSelectionState().locationDialogVisible.value = true
                }
            }
        },
        modifier = modifier,
        update = { button ->
            button.setText(OrgSelectionActivity.getOrgSelectionState().getLocationText(context))
        }
    )
}

/**
 * Composable for the search bar with placeholder, clear button and voice to text button.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SearchBarRow(
    context: Context,
    modifier: Modifier = Modifier
) {
    // This overload takes a Context and a Modifier, while the internal header's SearchBarRow takes
    // a Boolean. It starts no searches itself and does not use the shared coroutineJob.
    val searchText = OrgSelectionActivity.getOrgSelectionState().searchBarText.value
    // One remembered interaction source is shared by the field and its decoration box, so both see
    // the same focus and press state.
    val interactionSource = remember { MutableInteractionSource() }
    // What the recognizer heard becomes the search text.
    val voiceToText = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
            ?.let { OrgSelectionActivity.getOrgSelectionState().searchBarText.value = it }
    }

    // Typing sets searchActive to true before storing the text; voice results and the clear button
    // change only searchBarText and leave searchActive as it was.
    BasicTextField(
        value = searchText,
        onValueChange = {
            OrgSelectionActivity.getOrgSelectionState().searchActive.value = true
            OrgSelectionActivity.getOrgSelectionState().searchBarText.value = it
        },
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            TextFieldDefaults.TextFieldDecorationBox(
                value = searchText,
                innerTextField = {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        innerTextField()
                    }
                },
                enabled = true,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                placeholder = {
                    Text(context.getString(R.string.wp_org_selection_search_bar_placeholder))
                },
                trailingIcon = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(0.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Clear search button - only shown when search text is not empty
                        if (!StringUtils.isNullOrEmpty(OrgSelectionActivity.getOrgSelectionState().searchBarText.value)) {
                            // Clearing stores an empty string, which hides this button on the next
                            // recomposition because the check above then fails.
                            IconButton(
                                onClick = { OrgSelectionActivity.getOrgSelectionState().searchBarText.value = "" },
                                modifier = Modifier.padding(horizontal = 15.dp)
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.wp_icon_cancel),
                                    contentDescription = context.getString(R.string.wp_org_selection_clear_search_content_description),
                                    modifier = Modifier.size(28.dp)
                                )
                            }
                        }

                        // Voice to text button
                        IconButton(onClick = { requestVoiceToText(context, voiceToText) }) {
                            Icon(
                                painter = painterResource(id = com.brivitra.patientengagement.core.R.drawable.microphone_icon),
                                contentDescription = context.getString(R.string.wp_org_selection_voice_to_text_content_description),
                                modifier = Modifier.size(28.dp)
                            )
                        }
                    }
                }
            )
        }
    )
}

/**
 * Launch voice to text activity
 */
private fun requestVoiceToText(context: Context, launcher: ActivityResultLauncher<Intent>): Boolean {
    // The intent uses the web-search language model and a listening prompt. If no activity on the
    // device handles ACTION_RECOGNIZE_SPEECH, launch throws ActivityNotFoundException and false is
    // returned; otherwise true is returned.
    try {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH)
            putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.wp_org_selection_listening_text))
        }
        // Started for its result, which the launcher puts in the search field.
        launcher.launch(intent)

        return true
    } catch (ex: ActivityNotFoundException) {
        // The caller in SearchBarRow discards this value, so when no recognizer is present,
        // nothing is launched and the search text stays as it was.
        return false
    }
}
