/*
 * Builds the main screen's native home page. It asks the home component for its view, then binds
 * that view to the signed-in user and the current patient, both read from the application
 * component.
 */
package com.brivitra.patientengagement.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The main screen's native home page: the home component's view, bound to the signed-in user and
 * the current patient.
 */
public class HomePageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IHomePageComponentAPI home = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        IApplicationComponentAPI app = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Passing this fragment ties the view to the fragment's lifetime. The view must be created
        // here before binding, because bindHomeView casts to the view type that createHomeView
        // makes.
        View view = home.createHomeView(requireContext(), this, app.getUserContext());
        PatientContext patientContext = app.getPatientContext();
        // With no patient context, the patient passed is null.
        home.bindHomeView(view, app.getUserContext(), patientContext != null ? patientContext.getPatient() : null);
        return view;
    }
}
