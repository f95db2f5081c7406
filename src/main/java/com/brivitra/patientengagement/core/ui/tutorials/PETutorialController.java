package com.brivitra.patientengagement.core.ui.tutorials;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Loads a tutorial and shows it over a fragment as a dialog.
 */
public class PETutorialController {
    /**
     * Null when there is no context or the resource cannot be read.
     */
    public static PETutorialUIModel loadTutorial(Context context, int rawResId, EncounterContext encounterContext) {
        if (context == null) return null;
        // The reader is closed on every path, including when parsing throws.
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(rawResId), StandardCharsets.UTF_8)) {
            return GsonUtil.getGson().fromJson(reader, PETutorialUIModel.class);
        } catch (Exception e) {
            // A missing resource and malformed JSON both come back as null, the same as having no
            // context.
            return null;
        }
    }

    /**
     * Shows the tutorial unless it is already showing or the fragment's activity is gone or closing.
     */
    public static void showTutorial(PETutorialUIModel model, Fragment fragment) {
        // A non-null model.dialog means the tutorial is already showing. The dismiss listener
        // clears it, so the tutorial can be shown again.
        if (model == null || model.dialog != null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) return;
        model.dialog = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(model.title)
                .setMessage(model.message)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .setOnDismissListener(dialog -> model.dialog = null)
                .show();
    }

    /**
     * When no dialog is showing, this does nothing. When one is, dismissing it clears model.dialog
     * through the dismiss listener.
     */
    public static void dismissTutorial(PETutorialUIModel model) {
        if (model != null && model.dialog != null) model.dialog.dismiss();
    }
}
