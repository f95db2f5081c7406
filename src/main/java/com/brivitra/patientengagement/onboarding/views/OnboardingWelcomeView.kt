/*
 * Builds the onboarding welcome screen: a scrolling or branded background, a logo, one checkbox
 * per legal document (EULA and privacy policy), and an access button that is enabled only once
 * both are checked, with a progress spinner in its place while showUserAuthProgress is true. The
 * two acceptance states live in file-level variables that OnboardingWelcomeView reassigns on every
 * composition, so acceptEula and acceptPrivacyPolicy can tick a box from outside the composition
 * and finish the hosting activity. The play/pause icon flips isAnimating, which relaunches
 * AnimatedBG's effect loop; that loop advances the offset read by ScrollingBackgroundDraw.
 * Component APIs may be null, and a missing Application API counts as an unbranded app.
 */
package com.brivitra.patientengagement.onboarding.views

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.onboarding.R.drawable
import com.brivitra.patientengagement.onboarding.R.string
import kotlinx.coroutines.delay

/**
 * Shared with acceptEula; OnboardingWelcomeView assigns it on every composition, so it points at
 * the same saveable state the EULA checkbox shows. Reading it before the first composition throws
 * UninitializedPropertyAccessException.
 */
private lateinit var eulaAccepted: MutableState<Boolean>

/**
 * Works the same way as eulaAccepted, for the privacy policy checkbox and acceptPrivacyPolicy.
 */
private lateinit var privacyPolicyAccepted: MutableState<Boolean>

/**
 * OnboardingWelcomeView.kt
 * <p>
 * **Notes** No vertical scrolling.
 */
@Composable
fun OnboardingWelcomeView(
    showUserAuthProgress: Boolean? = null,
    acceptAction: () -> Unit
) {
    // Null when no Application component is registered; the code below then treats the app as
    // unbranded and uses an empty display name.
    val applicationApi = ComponentAPIProvider.getInstance()
        .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
    val context = LocalContext.current
    // rememberSaveable restores the checked state after configuration changes and process
    // recreation; the initializer runs only when nothing was saved.
    eulaAccepted = rememberSaveable(init = EulaStateInitializer)
    privacyPolicyAccepted = rememberSaveable(init = PrivacyStateInitializer)
    // The system animator setting is read only when no saved value exists; after that the saved
    // value is kept, including any play/pause toggle.
    val isAnimating = rememberSaveable { mutableStateOf(isAnimationEnabled(context)) }
    // Back presses are consumed without leaving the screen
    BackHandler(enabled = true, onBack = NoOpAction)
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val isLandscape = remember { mutableStateOf(false) }
        // Recomputed whenever the constraints change. Only a width strictly greater than the
        // height counts as landscape, so a square area is treated as portrait.
        isLandscape.value = maxWidth > maxHeight
        AnimatedBG(isAnimating.value, applicationApi != null && applicationApi.isBrandedApp())
        // The play/pause control appears only for unbranded apps, which are the only ones whose
        // background scrolls.
        if (applicationApi == null || !applicationApi.isBrandedApp()) {
            Box(
                modifier = Modifier.padding(8.dp).align(Alignment.TopEnd),
                contentAlignment = Alignment.TopEnd
            ) {
                // The icon and label name the action a tap performs: pause while animating, play
                // otherwise. The click action is remembered per isAnimating state object, so it is
                // not rebuilt on each recomposition.
                Image(
                    painter = painterResource(
                        if (isAnimating.value) drawable.pause_in_circle else drawable.play_in_circle
                    ),
                    contentDescription = context.getString(
                        if (isAnimating.value) string.wp_onboarding_pause_button else string.wp_onboarding_play_button
                    ),
                    modifier = Modifier
                        .size(48.dp)
                        .clickable(onClick = remember(isAnimating) { ToggleCheckboxAction(isAnimating) })
                )
            }
        }
        Column(
            modifier = Modifier.padding(horizontal = 24.dp).fillMaxSize(1.0f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(if (isLandscape.value) 16.dp else 48.dp))
            // Weights share the height left after the fixed top spacer. In landscape the logo gets
            // 0.25 against 0.85, about 23%; in portrait it gets 0.2 against 0.85, about 19%.
            WelcomeScreenLogo(Modifier.weight(if (isLandscape.value) 0.25f else 0.2f))
            Column(modifier = Modifier.weight(0.85f).semantics(properties = EmptySemantics)) {
                Spacer(Modifier.padding(top = if (isLandscape.value) 8.dp else 16.dp))
                // A 75%-opaque white card with 8dp rounded corners holds both checkboxes; its
                // width stays fixed at 416dp whatever the screen width.
                Column(
                    modifier = Modifier
                        .width(416.dp)
                        .background(Color(1.0f, 1.0f, 1.0f, 0.75f), RoundedCornerShape(CornerSize(8.dp)))
                        .padding(4.dp)
                ) {
                    // Each checkbox writes straight into the shared state. The access button's
                    // enabled flag below follows it on the next recomposition, and so do the
                    // changes made by acceptEula and acceptPrivacyPolicy.
                    DocumentCheckbox(
                        eulaAccepted,
                        context.getString(string.wp_onboarding_eula_name),
                        EulaLinkAction(context)
                    )
                    Spacer(Modifier.height(16.dp))
                    DocumentCheckbox(
                        privacyPolicyAccepted,
                        context.getString(string.wp_onboarding_privacy_name),
                        PrivacyLinkAction(context)
                    )
                }
                Spacer(Modifier.padding(bottom = if (isLandscape.value) 8.dp else 16.dp))
                // Only an explicit true shows the spinner; null (the default) and false both show
                // the access button.
                if (showUserAuthProgress != null && showUserAuthProgress) {
                    BoxWithConstraints(
                        modifier = Modifier
                            .height(48.dp)
                            .width(384.dp)
                            .background(Color.Transparent)
                            .align(Alignment.CenterHorizontally)
                    ) {
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    }
                } else {
                    // Both documents must be checked; unchecking either one disables the button
                    // again.
                    val isEnabled = eulaAccepted.value && privacyPolicyAccepted.value
                    // The display name falls back to an empty string when the Application API is
                    // missing.
                    AccessButton(
                        isEnabled,
                        applicationApi?.getAppDisplayName(context) ?: "",
                        acceptAction,
                        Modifier
                            .width(384.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = 8.dp)
                    )
                }
            }
        }
    }
}

@Composable
fun WelcomeScreenLogo(modifier: Modifier) {
    val myChartRefApi = ComponentAPIProvider.getInstance()
        .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
    val applicationApi = ComponentAPIProvider.getInstance()
        .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
    val context = LocalContext.current
    val brandName = applicationApi?.getAppDisplayName(context)
    val logoResource = myChartRefApi?.getSplashLogoResId()
    Box(modifier = modifier) {
        // The branded logo is used only when the Application API reports a branded app and the
        // MyChartRef API supplies a splash logo resource. Any null falls back to the bundled
        // welcome_screen_logo.
        if (applicationApi != null && applicationApi.isBrandedApp() && logoResource != null) {
            Image(
                painter = painterResource(logoResource),
                contentDescription = context.getString(string.wp_onboarding_ax_welcome_logo, brandName),
                modifier = Modifier.fillMaxSize()
            )
        } else {
            Image(
                painter = painterResource(drawable.welcome_screen_logo),
                contentDescription = context.getString(string.wp_onboarding_ax_welcome_logo, brandName),
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

@Composable
fun AnimatedBG(isAnimating: Boolean, hasCustomBranding: Boolean) {
    val myChartRefApi = ComponentAPIProvider.getInstance()
        .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
    // The offset is in dp and is saved, so the scroll position survives recreation;
    // ScrollingBackgroundDraw converts it to pixels.
    val offsetState = rememberSaveable(init = ProgressStateInitializer)
    // Restarts whenever isAnimating changes; the loop only runs while it is true and the
    // background is not branded.
    LaunchedEffect(isAnimating) {
        // Scrolls the default background while animation runs
        while (isAnimating && !hasCustomBranding) {
            // Each 33ms tick adds 0.25dp, which is about 7.6dp per second. The effect is keyed
            // only on isAnimating, so only a change to that value relaunches the loop with fresh
            // captured values.
            delay(33L)
            offsetState.value = offsetState.value + 0.25
        }
    }
    BoxWithConstraints(modifier = Modifier.fillMaxSize().clipToBounds()) {
        val isLandscape = remember { mutableStateOf(false) }
        isLandscape.value = maxWidth > maxHeight
        if (hasCustomBranding) {
            // Requires getSplashBackground to return a BitmapDrawable. A null API, a null drawable
            // or any other drawable type makes the cast on the next line throw.
            val background: Drawable? = myChartRefApi?.getSplashBackground()
            val bitmap: Bitmap = (background as BitmapDrawable).bitmap
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            val image = ImageBitmap.imageResource(drawable.onboarding_welcome_background)
            // The bitmap's size in pixels, which ScrollingBackgroundDraw needs to split and scale
            // it.
            val imageSize = IntSize(image.width, image.height)
            // offsetState is read inside onDraw, so each tick of the loop above redraws only the
            // canvas and does not recompose this function.
            Canvas(
                modifier = Modifier.fillMaxSize().clipToBounds(),
                onDraw = ScrollingBackgroundDraw(offsetState, imageSize, image)
            )
        }
    }
}

@Composable
fun AccessButton(
    isButtonEnabled: Boolean,
    brandName: String,
    action: () -> Unit,
    modifier: Modifier
) {
    // Gives the wrapped Android view the Button role for accessibility services.
    val buttonModifier = modifier.semantics(properties = ButtonRoleSemantics::applyButtonRole)
    // factory runs once per view instance, so the text, brand name, styling and click action are
    // fixed at creation. update runs on recomposition and changes only the disabled state.
    AndroidView(
        factory = { context ->
            val button = CoreButton(context)
            button.setType(CoreButton.ButtonType.STANDARD)
            button.setText(context.getString(string.wp_onboarding_access_button, brandName))
            button.setPriority(ButtonPriority.PRIMARY)
            button.setTone(ButtonTone.POSITIVE)
            button.setDisabled(!isButtonEnabled)
            button.setOnClickListener { action() }
            button
        },
        modifier = buttonModifier,
        update = { button -> button.setDisabled(!isButtonEnabled) }
    )
}

@Composable
fun DocumentCheckbox(toggle: MutableState<Boolean>, documentName: String, linkAction: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val context = LocalContext.current
        val applicationApi = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        val brandName = applicationApi?.getAppDisplayName(context)
        // A marker token is formatted into the sentence and then split on, so the document name
        // can be styled on its own. For example, a template that formats to "A %SEPARATOR% B"
        // yields the parts "A " and " B". With no marker there is only one part, and the name is
        // appended at the end.
        val template = context.getString(string.wp_onboarding_welcome_document_checkbox, "%SEPARATOR%", brandName)
        // The document name is placed where the separator was and marked as the link
        val parts = template.split("%SEPARATOR%")
        val text = buildAnnotatedString {
            append(parts[0])
            // The linkArea annotation covers only the underlined document name; the text's onClick
            // checks for it at the tapped offset.
            pushStringAnnotation("linkArea", "")
            withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                append(documentName)
            }
            pop()
            if (parts.size > 1) {
                append(parts[1])
            }
        }
        // For screen readers the same resource is formatted with the document name in place of the
        // marker, so the whole sentence becomes one description.
        val checkboxDescription =
            context.getString(string.wp_onboarding_welcome_document_checkbox, documentName, brandName)
        val linkDescription = context.getString(string.wp_onboarding_ax_welcome_view_document, documentName, brandName)
        val checked = toggle.value
        val colors = CheckboxDefaults.colors(checkedColor = Color(0xFF4080FF))
        // onCheckedChange ignores the value it is given and flips the state itself. scale(1.6f)
        // enlarges the drawing without changing its layout size.
        Checkbox(
            checked = checked,
            onCheckedChange = { toggle.value = !toggle.value },
            modifier = Modifier
                .scale(1.6f)
                .padding(end = 4.dp)
                .semantics {
                    contentDescription = checkboxDescription
                    role = Role.Checkbox
                },
            colors = colors
        )
        // The whole text carries the Button role and a clickable modifier that calls linkAction.
        // onClick calls linkAction only for taps that land inside the linkArea annotation.
        ClickableText(
            text = text,
            modifier = Modifier
                .semantics {
                    contentDescription = linkDescription
                    role = Role.Button
                }
                .clickable { linkAction() },
            onClick = { offset ->
                if (text.getStringAnnotations("linkArea", offset, offset).firstOrNull() != null) {
                    linkAction()
                }
            }
        )
    }
}

/**
 * Can be called outside composition. It ticks the EULA box through the shared state, then finishes
 * the context if that context is an Activity. OnboardingWelcomeView must have composed first.
 */
fun acceptEula(context: Context) {
    eulaAccepted.value = true
    finishActivity(context)
}

/**
 * Same as acceptEula, for the privacy policy box.
 */
fun acceptPrivacyPolicy(context: Context) {
    privacyPolicyAccepted.value = true
    finishActivity(context)
}

/**
 * ToggleCheckboxAction uses this to flip a state value.
 */
fun Boolean.negate(): Boolean = !this

fun isAnimationEnabled(context: Context): Boolean {
    // Reads the global animator_duration_scale setting, which is 1.0 when absent; only a scale of
    // exactly 0 turns the scrolling off.
    return Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1.0f) != 0.0f
}

fun finishActivity(context: Context) {
    // A context that is not an Activity, such as an application context, is ignored and nothing
    // finishes.
    val activity = context as? Activity
    activity?.finish()
}
