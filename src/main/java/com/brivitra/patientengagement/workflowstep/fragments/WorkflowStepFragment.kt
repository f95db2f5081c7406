/*
 * Shows an encounter's current workflow step as a vertical column of widget cards. newInstance
 * stores the encounter context in the fragment's arguments, and onCreate reads it back. Once the
 * view exists, a web-service call fetches the step, and its widgets are added as child fragments
 * into this fragment's own layout.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse

/**
 * The encounter's current workflow step, loaded from its organization (POST GetCurrentWorkflowStep
 * with the encounter's CSN and the patient's token): a card for each of its widgets.
 */
class WorkflowStepFragment : Fragment() {
    private lateinit var encounterContext: EncounterContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the arguments hold no context, so the fragment must be made through
        // newInstance.
        encounterContext = requireArguments().getParcelableCompat(PARAM_ENC_CONTEXT, EncounterContext::class.java)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            // The layout needs an ID because the child card fragments are added into the container
            // with view.id.
            id = View.generateViewId()
            orientation = LinearLayout.VERTICAL
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On a restore, the fragment manager brings back the child cards it already added.
        // Fetching again would add a second set of cards.
        if (savedInstanceState != null) return
        WebService(encounterContext.organization.url + "GetCurrentWorkflowStep",
            mapOf("EncounterCSN" to encounterContext.encounter.identifier), GetCurrentWorkflowStepResponse::class.java)
            .addHeader("Authorization", "MyChart " + encounterContext.patient.getToken(TokenType.MyChart))
            .setOnCompleteListener { response ->
                if (!isAdded) return@setOnCompleteListener
                // One transaction adds every card, in the order the response lists its widgets. If
                // the details or the widget list is null, an empty transaction is committed.
                val cards = childFragmentManager.beginTransaction()
                response.currentWorkflowStepDetails?.workflowStepWidgets?.forEach {
                    cards.add(view.id, WorkflowStepWidgetFragment.newInstance(it, encounterContext))
                }
                cards.commit()
            }
            .run()
    }

    companion object {
        private const val PARAM_ENC_CONTEXT = "encounterContext"

        /**
         * Puts the encounter context into the arguments so it survives recreation and onCreate can
         * read it.
         */
        fun newInstance(encounterContext: EncounterContext) = WorkflowStepFragment().apply {
            arguments = Bundle().apply { putParcelable(PARAM_ENC_CONTEXT, encounterContext) }
        }
    }
}
