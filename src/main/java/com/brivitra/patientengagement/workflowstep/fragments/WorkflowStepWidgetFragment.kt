/*
 * Shows one workflow step widget as a card with a title, an icon, optional details text, a "new
 * data" capsule and an unread dot. newInstance packs the widget and encounter context into the
 * arguments, and onCreate reads them back. onViewCreated then binds the views, applies the widget
 * type (title, icon, clickability, large-font capsule, theme colors) and finally fills in the
 * per-widget content. A tap reaches openWidget through TappableWidgetCard, which re-checks access
 * and pushes the launch fragment onto the host. setWidgetData lets tests re-run the content update
 * on a live view.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget

/**
 * Fragment that contains the workflow step widget UI content and manages details related to them.
 */
class WorkflowStepWidgetFragment : Fragment() {

    private lateinit var mainCard: TappableWidgetCard
    private lateinit var widgetIcon: ImageView
    private lateinit var unreadIndicatorView: View
    private lateinit var widgetTitleText: TextView
    private lateinit var titleTextContainer: ConstraintLayout
    private lateinit var newDataTextContainer: FrameLayout
    private lateinit var newDataText: TextView
    private lateinit var widgetDetailsText: TextView
    private lateinit var widgetDetailsContainer: ConstraintLayout
    private lateinit var deepLinkIcon: ImageView

    private lateinit var widgetData: WorkflowStepWidget
    private var encounterContext: EncounterContext? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The widget data is mandatory. The !! throws when the argument is missing, and with
            // no arguments bundle the lateinit stays unset and onViewCreated fails on first
            // access.
            widgetData = it.getParcelableCompat(PARAM_WIDGET_DATA, WorkflowStepWidget::class.java)!!
            // This may stay null here. applyWidgetType and openWidget still dereference it with
            // !!, so any non-null widget type needs a context.
            encounterContext = it.getParcelableCompat(PARAM_ENC_CONTEXT, EncounterContext::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_workflow_step_widget, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding must happen before applyWidgetType and updateWidgetContent, since both write to
        // these lateinit fields. The test helpers also throw if called before this point.
        mainCard = view.findViewById(R.id.widget_card_view)!!
        widgetIcon = view.findViewById(R.id.widget_icon)!!
        unreadIndicatorView = view.findViewById(R.id.unread_indicator_view)!!
        widgetTitleText = view.findViewById(R.id.title_text)!!
        titleTextContainer = view.findViewById(R.id.title_text_container)!!
        newDataTextContainer = view.findViewById(R.id.new_data_text_container)!!
        newDataText = view.findViewById(R.id.new_data_text)!!
        widgetDetailsText = view.findViewById(R.id.details_text)!!
        widgetDetailsContainer = view.findViewById(R.id.details_text_container)!!
        deepLinkIcon = view.findViewById(R.id.deep_link_icon)!!

        // The type is applied before the content so the title text, clickability and capsule
        // colors exist when updateWidgetContent copies the capsule text color onto the title.
        applyWidgetType(widgetData.widgetType)

        updateWidgetContent(widgetData)
    }

    /**
     * build new instance of the fragment with required params set
     */
    companion object Factory {
        fun newInstance(
            widgetData: WorkflowStepWidget,
            encounterContext: EncounterContext?
        ): WorkflowStepWidgetFragment {
            val result = WorkflowStepWidgetFragment()
            val args = Bundle()
            args.putParcelable(PARAM_WIDGET_DATA, widgetData)
            // A null encounter context is stored as null and comes back as null in onCreate.
            args.putParcelable(PARAM_ENC_CONTEXT, encounterContext)
            result.arguments = args

            return result
        }
    }

    /**
     * get the text of [widgetDetailsText]
     */
    @VisibleForTesting
    fun getWidgetDetailsText(): String {
        return widgetDetailsText.text.toString()
    }

    /**
     * get the text of [newDataText]
     */
    @VisibleForTesting
    fun getNewDataText(): String {
        return newDataText.text.toString()
    }

    /**
     * update the displayed content from [widgetData]
     */
    @VisibleForTesting
    fun setWidgetData(widgetData: WorkflowStepWidget) {
        updateWidgetContent(widgetData)
    }

    /**
     * Launches the fragment for the active widget. If the fragment is not available or the user does
     * not have access then nothing will be displayed.
     * @return true if the user has access, false otherwise
     */
    fun openWidget(): Boolean {
        // Access is checked again at tap time. The return value reflects only access: it is true
        // even when no launch fragment is produced or the host is not an IComponentHost.
        if (widgetData.widgetType!!.hasSecurity(encounterContext!!)) {
            val frag = widgetData.widgetType!!.getLaunchFragment(
                encounterContext!!,
                requireContext(),
                requireContext().getString(widgetData.widgetType!!.widgetTitle)
            )
            if (frag != null) {
                // The push happens only when the hosting context implements IComponentHost.
                // Otherwise the tap still returns true but shows nothing.
                if (context is IComponentHost) {
                    (context as IComponentHost?)!!.pushFragment(frag, NavigationType.NEW_WORKFLOW)
                }
            }
            return true
        }
        return false
    }

    /**
     * Update the UI elements for the specified widget type.
     * @param widgetType type of this widget, or null if it is not specified.
     * For a [widgetType] of null, this will hide the widget view.
     */
    private fun applyWidgetType(widgetType: WorkflowStepWidget.WidgetType?) {
        // A null type hides the whole card and skips the title, icon, large-font capsule and theme
        // colors.
        if (widgetType == null) {
            mainCard.visibility = View.GONE
            return
        }
        widgetTitleText.text = requireContext().getString(widgetType.widgetTitle)
        widgetIcon.setImageResource(widgetType.widgetIcon)

        // Only when access is granted does the card get parentFragment, click, focus, a button
        // role and the arrow. Without access parentFragment stays null, and the arrow is
        // INVISIBLE, which keeps its layout space.
        if (widgetType.hasSecurity(encounterContext!!)) {
            mainCard.parentFragment = this
            mainCard.isClickable = true
            mainCard.isFocusable = true
            AccessibilityUtil.setRole(mainCard, AccessibilityUtil.Role.BUTTON)
            deepLinkIcon.setImageResource(R.drawable.arrowrightsmall)
        } else {
            deepLinkIcon.visibility = View.INVISIBLE
        }

        // With a large font scale, use the "NEW" capsule background with smaller corners
        if (resources.configuration.fontScale >= LARGE_FONT_SCALE) {
            newDataTextContainer.background = AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.new_data_text_capsule_small_corners
            )
        }

        applyThemeColors()
    }

    /**
     * Apply theme-specific colors to the UI elements.
     */
    private fun applyThemeColors() {
        // Without an organization theme nothing is recolored, and the capsule and dot keep their
        // layout colors.
        val theme = encounterContext?.organization?.theme ?: return

        // Apply color to the new data text and the surrounding capsule
        val newDataTextColor = Color.parseColor("#005EBB")
        // Blending 35% toward black gives a darker text of the same hue than the stroke and dot
        // color.
        val textColor = ColorUtils.blendARGB(newDataTextColor, Color.BLACK, 0.35f)
        newDataText.setTextColor(textColor)
        var background = newDataTextContainer.background
        if (background is GradientDrawable) {
            // mutate() keeps this recoloring from reaching other views that share the same
            // drawable state. The stroke width set next is in pixels.
            background.mutate()
            background.setStroke(1, newDataTextColor)
            background.setColor(
                theme.getBrandedColor(
                    context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR
                )
            )
        }

        // The unread dot is only filled, with no stroke, in the same base color as the capsule
        // stroke.
        background = unreadIndicatorView.background
        if (background is GradientDrawable) {
            background.mutate()
            background.setColor(newDataTextColor)
        }
    }

    /**
     * Updates the details text and the new data indicator of the widget.
     * @param widget The object containing the widget data.
     */
    private fun updateWidgetContent(widget: WorkflowStepWidget) {
        // Null and "" both count as no details.
        if (widget.detailsText.isNullOrEmpty()) {
            widgetDetailsText.text = ""
            widgetDetailsContainer.visibility = View.GONE

            val layoutParams = titleTextContainer.layoutParams as ConstraintLayout.LayoutParams
            // Without details, the title gets a bottom margin equal to its top margin. With
            // details, the bottom margin is 0 so the details sit directly below the title.
            // Reassigning layoutParams makes the change take effect.
            layoutParams.bottomMargin = layoutParams.topMargin
            titleTextContainer.layoutParams = layoutParams
        } else {
            widgetDetailsText.text = widget.detailsText
            widgetDetailsContainer.visibility = View.VISIBLE

            val layoutParams = titleTextContainer.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = 0
            titleTextContainer.layoutParams = layoutParams
        }

        if (widget.newDataText.isNullOrEmpty()) {
            newDataText.text = ""
            widgetTitleText.setTypeface(null, Typeface.NORMAL)
            widgetTitleText.setTextColor(Color.BLACK)
            newDataTextContainer.visibility = View.GONE
            unreadIndicatorView.visibility = View.GONE
        } else {
            newDataText.text = widget.newDataText
            widgetTitleText.setTypeface(null, Typeface.BOLD)
            // The title copies whatever color newDataText has now, which is the themed blend when
            // a theme was applied in applyWidgetType.
            widgetTitleText.setTextColor(newDataText.currentTextColor)
            newDataTextContainer.visibility = View.VISIBLE
            unreadIndicatorView.visibility = View.VISIBLE
        }

        // view? avoids a crash here, but the bound fields above already require a created view.
        view?.invalidate()
    }
}

/**
 * Shared by newInstance and onCreate, so both keys must stay in sync for the arguments to
 * round-trip.
 */
private const val PARAM_WIDGET_DATA = "widgetData"
private const val PARAM_ENC_CONTEXT = "encounterContext"
/**
 * Compared with >=, so a scale of exactly 1.5 already counts as large.
 */
private const val LARGE_FONT_SCALE = 1.5f

/** A widget type's title and icon, as the properties of its getWidgetTitle and getWidgetIcon. */
private val WorkflowStepWidget.WidgetType.widgetTitle get() = getWidgetTitle()
private val WorkflowStepWidget.WidgetType.widgetIcon get() = getWidgetIcon()
