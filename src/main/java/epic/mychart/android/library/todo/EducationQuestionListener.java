package epic.mychart.android.library.todo;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * The "questions" alert of an education page: once the user has read whom to ask, the task is
 * reported with the questions result (4) and the page closes.
 */
class EducationQuestionListener implements DialogHelper.AlertListener {
    private final EducationWebViewActivity activity;

    EducationQuestionListener(EducationWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a button click reports the task; the empty onDismiss leaves it unreported.
        activity.reportCompletion(4);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
