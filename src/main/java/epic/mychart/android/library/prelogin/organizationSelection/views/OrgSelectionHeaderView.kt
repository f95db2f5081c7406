package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.speech.RecognizerIntent
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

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
    // Seeded from the configuration at first composition, so the first frame already has the right
    // padding.
    val orientation = remember { mutableIntStateOf(configuration.orientation) }

    // Track orientation changes
    LaunchedEffect(configuration) {
        // Restarts whenever a new Configuration object arrives. Copying its orientation into the
        // remembered state makes the padding below recompute on rotation.
        snapshotFlow { configuration.orientation }.collect { orientation.intValue = it }
    }

    // Keyed on Unit, so this runs once each time the header enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        OrgSelectionActivity.viewModel.onHeaderViewLaunched()
    }

    // Determine padding based on orientation
    val horizontalPadding = if (orientation.intValue == Configuration.ORIENTATION_PORTRAIT) 16.dp else 48.dp

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding)
    ) {
        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            val (title, locationButton, searchBar) = createRefs()

            // Title
            Text(
                text = stringResource(id = R.string.wp_org_selection_title),
                modifier = Modifier
                    .semantics { heading() }
                    .constrainAs(title) {
                        start.linkTo(parent.start)
                    }
            )

            // Location button
            LocationServicesButton(
                label = OrgSelectionActivity.viewModel.getLocationButtonText(context),
                textSize = 18f,
                iconSize = 20,
                context = context,
                modifier = Modifier.constrainAs(locationButton) {
                    start.linkTo(parent.start)
                    end.linkTo(title.end)
                }
            )

            // Search Bar Row
            SearchBarRow(
                context = context,
                modifier = Modifier.constrainAs(searchBar) {
                    end.linkTo(parent.end)
                    start.linkTo(parent.start)
                    // The field spans the full width between the parent edges, whatever the width
                    // of the title and location button.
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

    // The factory runs only once, so the label it sets is the one at creation. The update block
    // re-reads the button text on each recomposition so later label changes reach the view.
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
                setOnClickListener {
                    // The soft keyboard is hidden before the dialog flag is set, so it does not
                    // stay open over the location dialog.
                    keyboardController?.hide()
                    // The dialog is shown through view model state, not from here. Whatever
                    // observes this flag is responsible for resetting it.
                    OrgSelectionActivity.viewModel.locationDialogVisible.value = true
                }
            }
        },
        modifier = modifier,
        update = { button ->
            button.setText(OrgSelectionActivity.viewModel.getLocationButtonText(context))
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
    // Reading the state value during composition subscribes this composable, so every text change
    // recomposes the field and the clear button.
    val searchText = OrgSelectionActivity.viewModel.searchText.value
    val interactionSource = remember { MutableInteractionSource() }

    BasicTextField(
        value = searchText,
        onValueChange = {
            OrgSelectionActivity.viewModel.searchActive.value = true
            OrgSelectionActivity.viewModel.searchText.value = it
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
                        if (!StringUtils.isNullOrEmpty(OrgSelectionActivity.viewModel.searchText.value)) {
                            // The button leaves composition as soon as the text becomes empty, so
                            // it is never shown for a blank query.
                            IconButton(
                                onClick = { OrgSelectionActivity.viewModel.searchText.value = "" },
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
                        IconButton(onClick = { requestVoiceToText(context) }) {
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
private fun requestVoiceToText(context: Context): Boolean {
    try {
        // The web-search language model suits short, query-like phrases such as an organization
        // name.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH)
            putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.wp_org_selection_listening_text))
        }
        // This is a plain start, not a start for result, so no recognized text is delivered back
        // through this function.
        context.startActivity(intent)

        return true
    } catch (ex: ActivityNotFoundException) {
        // This is reached when no activity on the device handles speech recognition. The tap then
        // does nothing instead of crashing.
        return false
    }
}
