/*
 * Lists every person in the session with an editable nickname, a colour swatch row and a photo.
 * Each edit goes into that person's PersonalPreferences. Save sends only the changed ones to the
 * server, then applies them, rebuilds the rows and reports the changed patient indexes to a
 * listening activity. The preferences and photoViews lists are kept in the same order, so a picked
 * photo can find its view.
 */
package epic.mychart.android.library.personalize;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The persons of the session, each with a nickname, a colour from the palette and a photo to
 * change. Save sends the changed ones to the server (SavePersonalPreferences), applies them to the
 * persons and tells the listener which patients changed.
 */
public class PersonalizeFragment extends Fragment {
    /** Told the patient indexes of the persons a save changed. */
    public interface PersonalizeListener {
        /**
         * The set holds Integer patient indexes, built in save.
         */
        void onPatientsChanged(HashSet pids);
    }

    /**
     * Entry i is the person whose photo is photoViews entry i, and onPhotoPicked relies on that.
     */
    private final List<PersonalPreferences> preferences = new ArrayList<>();
    private final List<ImageView> photoViews = new ArrayList<>();
    /**
     * The person whose photo button started the current picker run, so the result knows where it
     * belongs.
     */
    private PersonalPreferences photoTarget;
    /**
     * The launcher is registered when the field is initialised, which is before the fragment is
     * created, as the activity result API requires.
     */
    private final ActivityResultLauncher<String> photoPicker = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPhotoPicked);

    public static PersonalizeFragment newInstance() {
        return new PersonalizeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to add the save item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_personalize_fragment, container, false);
        showPersons(view.findViewById(R.id.wp_personalize_people));
        return view;
    }

    private void showPersons(LinearLayout people) {
        // Both lists and the rows are cleared together, so a rebuild after save keeps them
        // aligned.
        people.removeAllViews();
        preferences.clear();
        photoViews.clear();
        for (Object person : SessionState.getPatientAccessList()) {
            PersonalPreferences personalPreferences = new PersonalPreferences(requireContext(), (PatientAccess) person);
            // The preference is added before createRow adds its photo view, so both get the same
            // index.
            preferences.add(personalPreferences);
            people.addView(createRow(people, personalPreferences));
        }
    }

    private View createRow(LinearLayout people, PersonalPreferences personalPreferences) {
        View row = getLayoutInflater().inflate(R.layout.wp_personalize_person, people, false);
        ImageView photo = row.findViewById(R.id.wp_personalize_photo);
        photoViews.add(photo);
        showPhoto(photo, personalPreferences);
        photo.setOnClickListener(v -> {
            photoTarget = personalPreferences;
            photoPicker.launch("image/*");
        });
        row.findViewById(R.id.wp_personalize_remove_photo).setOnClickListener(v -> {
            personalPreferences.deletePhoto();
            showPhoto(photo, personalPreferences);
        });
        EditText nickname = row.findViewById(R.id.wp_personalize_nickname);
        nickname.setText(personalPreferences.getNickname());
        nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke updates the nickname, and hasChanges compares it when saving or
                // leaving.
                personalPreferences.setNickname(s.toString());
            }
        });
        LinearLayout colors = row.findViewById(R.id.wp_personalize_colors);
        int[] palette = getResources().getIntArray(R.array.wp_person_colors);
        // The swatch size is 32 dp in pixels. For example, density 2.0 gives 64 px with a 16 px
        // end margin.
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < palette.length; i++) {
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(palette[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(size / 4);
            // A per-loop copy, because the lambda needs an effectively final value.
            int colorIndex = i;
            swatch.setOnClickListener(v -> {
                personalPreferences.setColorIndex(colorIndex);
                // The colour is the photo's background, so the photo is redrawn.
                showPhoto(photo, personalPreferences);
            });
            colors.addView(swatch, params);
        }
        return row;
    }

    /** The photo (or none) on the person's colour. */
    private void showPhoto(ImageView photo, PersonalPreferences personalPreferences) {
        photo.setBackgroundColor(personalPreferences.getColor(requireContext()));
        photo.setImageBitmap(personalPreferences.getPhoto(requireContext()));
    }

    private void onPhotoPicked(Uri uri) {
        // Nothing happens on cancel, or when no photo button started the picker.
        if (uri == null || photoTarget == null) {
            return;
        }
        Bitmap bitmap = null;
        // The stream is closed by try-with-resources. A read failure leaves bitmap null, so the
        // person's photo is unchanged.
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException ignored) {
        }
        if (bitmap != null) {
            photoTarget.setPhoto(bitmap);
            // indexOf finds the person's position, and the aligned photoViews list gives the
            // matching view.
            showPhoto(photoViews.get(preferences.indexOf(photoTarget)), photoTarget);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wp_personalize, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_personalize_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True as soon as any person has an unsaved change.
     */
    public boolean hasUnsavedChanges() {
        for (PersonalPreferences personalPreferences : preferences) {
            if (personalPreferences.hasChanges(requireContext())) {
                return true;
            }
        }
        return false;
    }

    /** True when nothing is left unsaved; else the user is asked whether to leave without the edits. */
    public boolean canNavigateBack() {
        if (!hasUnsavedChanges()) {
            return true;
        }
        // Discard finishes the activity without saving, and Go back leaves the user on the screen.
        // Either way the caller is told not to navigate, because the dialog decides.
        DialogHelper.showConfirmation(requireActivity(), 0, R.string.wp_personalize_unsaved_updates_message, R.string.wp_personalize_discard, R.string.wp_generic_goback,
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {}

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        requireActivity().finish();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {}
                });
        return false;
    }

    private void save() {
        List<PersonalPreferences> changed = new ArrayList<>();
        for (PersonalPreferences personalPreferences : preferences) {
            if (personalPreferences.hasChanges(requireContext())) {
                changed.add(personalPreferences);
            }
        }
        UserContext userContext = SessionState.getUserContext();
        // With nothing changed or no signed-in user, no request is sent and nothing is shown.
        if (changed.isEmpty() || userContext == null) {
            return;
        }
        // Only the changed persons are sent. The reply's content is not used, only that the call
        // completed.
        GeneratedLoginWebServiceAPI.signedIn(userContext, "SavePersonalPreferences", changed, String.class)
                .setCompleteListener(response -> {
                    HashSet<Integer> patientIndexes = new HashSet<>();
                    for (PersonalPreferences personalPreferences : changed) {
                        // Changes are applied only after the server accepts them, so afterwards
                        // hasChanges is false for these persons.
                        personalPreferences.applyChanges();
                        patientIndexes.add(((IPEPatientIndex) personalPreferences.getPerson()).getPatientIndex());
                    }
                    // The view may be gone if the fragment was destroyed during the request, so
                    // rows are rebuilt only when it exists.
                    if (getView() != null) {
                        showPersons(getView().findViewById(R.id.wp_personalize_people));
                    }
                    // Only an activity that implements PersonalizeListener is told. On error a
                    // toast is shown and the edits stay pending, so save can be retried.
                    if (getActivity() instanceof PersonalizeListener) {
                        ((PersonalizeListener) getActivity()).onPatientsChanged(patientIndexes);
                    }
                })
                .setErrorListener(exception -> Toast.makeText(getContext(), R.string.wp_personalize_save_failed, Toast.LENGTH_SHORT).show())
                .run();
    }
}
