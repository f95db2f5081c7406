/*
 * Gives each arrival step the same layout and the means to fill it. onViewCreated looks up the two
 * icons, the title, the subtitle and three buttons, then calls populateContent, so subclasses may
 * use the setters only from that point on. The user context travels in the arguments bundle under
 * one key. The host is captured at attach if the activity implements IComponentHost.
 */
package epic.mychart.android.library.location.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;

/**
 * A step of an arrival workflow in its host: a picture (a bottom icon with another at its right,
 * which may turn into a new one), a title, a message and up to three actions.
 */
public abstract class AppointmentFragmentBase extends Fragment {
    /**
     * Bundle key shared by createArguments and getUserContext.
     */
    private static final String USER_CONTEXT = "userContext";

    /**
     * Null unless the attached context is an IComponentHost. Subclasses check it before
     * navigating.
     */
    protected IComponentHost componentHost;

    private ImageView bottomIcon;
    private ImageView rightIcon;
    private TextView titleView;
    private TextView subtitleView;
    private Button[] actionButtons;

    /** The arguments of a step for the user. */
    static Bundle createArguments(UserContext userContext) {
        Bundle args = new Bundle();
        // The check-in step passes a PatientContext here, which it can do only because that is a
        // UserContext. The key holds whichever context was given.
        args.putParcelable(USER_CONTEXT, userContext);
        return args;
    }

    UserContext getUserContext() {
        return getArguments() == null ? null : getArguments().getParcelable(USER_CONTEXT);
    }

    /** Fills in the texts, icons and actions. */
    abstract void populateContent();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set again on every attach, so a host that is not an IComponentHost leaves it null.
        componentHost = context instanceof IComponentHost ? (IComponentHost) context : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.wp_apt_arrival_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomIcon = view.findViewById(R.id.wp_apt_arrival_bottom_icon);
        rightIcon = view.findViewById(R.id.wp_apt_arrival_right_icon);
        titleView = view.findViewById(R.id.wp_apt_arrival_title);
        subtitleView = view.findViewById(R.id.wp_apt_arrival_subtitle);
        // The order matters: indexes 0, 1 and 2 pair with the action, secondary and tertiary texts
        // and listeners below.
        actionButtons = new Button[] {view.findViewById(R.id.wp_apt_arrival_action), view.findViewById(R.id.wp_apt_arrival_secondary_action),
                view.findViewById(R.id.wp_apt_arrival_tertiary_action)};
        // Called last so that every view above exists when the subclass fills it.
        populateContent();
    }

    /** The texts; an action without text is not shown. */
    void setTexts(String title, String subtitle, String actionText, String secondaryActionText, String tertiaryActionText) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        String[] texts = {actionText, secondaryActionText, tertiaryActionText};
        for (int i = 0; i < texts.length; i++) {
            actionButtons[i].setText(texts[i]);
            // For example, texts {"Continue", null, null} show one button and hide two, and GONE
            // also frees the space the hidden ones would take.
            actionButtons[i].setVisibility(texts[i] == null ? View.GONE : View.VISIBLE);
        }
    }

    void setActionListeners(View.OnClickListener action, View.OnClickListener secondaryAction, View.OnClickListener tertiaryAction) {
        View.OnClickListener[] listeners = {action, secondaryAction, tertiaryAction};
        for (int i = 0; i < listeners.length; i++) {
            // A null listener leaves that button with no click action.
            actionButtons[i].setOnClickListener(listeners[i]);
        }
    }

    void setBottomIcon(int drawable) {
        bottomIcon.setImageResource(drawable);
    }

    void setRightIcon(int drawable) {
        rightIcon.setImageResource(drawable);
    }

    /** The right icon shows first, then shrinks away and comes back as the last one. */
    void animateRightIcon(int first, int last) {
        rightIcon.setImageResource(first);
        // After a 500 ms delay the icon shrinks to nothing. The end action then swaps in the last
        // image and grows the icon back.
        rightIcon.animate().scaleX(0f).scaleY(0f).setStartDelay(500).withEndAction(() -> {
            rightIcon.setImageResource(last);
            // The delay is reset to 0 because the view's animator keeps the 500 ms start delay set
            // above.
            rightIcon.animate().scaleX(1f).scaleY(1f).setStartDelay(0);
        });
    }
}
