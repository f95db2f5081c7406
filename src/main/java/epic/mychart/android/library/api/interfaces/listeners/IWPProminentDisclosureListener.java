package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;

/**
 * A host application that explains permissions itself before Android asks for them.
 */
public interface IWPProminentDisclosureListener {
    /**
     * Receives the user's answer to the host's own disclosure.
     */
    interface IWPOnProminentDisclosureCompleted {
        /**
         * False when the user declined the disclosure.
         */
        void onCompleted(boolean accepted);
    }

    /**
     * Shows the host's disclosure for the permissions; returns false when it shows none. The
     * completion gets the user's answer.
     */
    boolean handleProminentDisclosure(Context context, String[] permissions, IWPOnProminentDisclosureCompleted completion);
}
