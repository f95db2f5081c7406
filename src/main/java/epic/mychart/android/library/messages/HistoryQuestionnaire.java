/*
 * A Parcelable medical-history questionnaire type. Its creator makes a new HistoryQuestionnaire
 * for each parcel, and newArray gives typed arrays of the requested size for the platform's
 * unparcelling.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.sharedmodel.Questionnaire;

/**
 * A medical-history questionnaire, such as one an appointment asks for before the visit.
 */
public class HistoryQuestionnaire extends Questionnaire {
    public static final Parcelable.Creator<HistoryQuestionnaire> CREATOR = new Parcelable.Creator<HistoryQuestionnaire>() {
        @Override
        public HistoryQuestionnaire createFromParcel(Parcel source) {
            return new HistoryQuestionnaire();
        }

        @Override
        public HistoryQuestionnaire[] newArray(int size) {
            return new HistoryQuestionnaire[size];
        }
    };
}
