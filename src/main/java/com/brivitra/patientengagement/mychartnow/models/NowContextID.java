package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.brivitra.patientengagement.mychartnow.R;

/**
 * The kinds of MyChart Now context this app supports, by the strings the server names them with.
 */
public enum NowContextID {
    /**
     * None has no icon, message or title; 0 stands for no resource.
     */
    None("None", 0, 0, 0),
    Inpatient("Inpatient", R.drawable.wp_now_inpatient, R.string.wp_now_inpatient_error, R.string.wp_now_inpatient_activities);

    private final String value;
    private final int icon;
    private final int genericErrorMessage;
    private final int otherActivityListTitle;

    NowContextID(String value, @DrawableRes int icon, @StringRes int genericErrorMessage, @StringRes int otherActivityListTitle) {
        this.value = value;
        this.icon = icon;
        this.genericErrorMessage = genericErrorMessage;
        this.otherActivityListTitle = otherActivityListTitle;
    }

    /** The context the server's string names (case does not matter), or null. */
    public static NowContextID getValueFromString(String value) {
        // A null or unknown string gives null, not None.
        for (NowContextID id : values()) {
            if (id.value.equalsIgnoreCase(value)) {
                return id;
            }
        }
        return null;
    }

    public static String getStringFromValue(NowContextID id) {
        // id must not be null.
        return id.value;
    }

    /**
     * 0 for None, which is not a usable resource id.
     */
    @DrawableRes
    public int getIcon() {
        return icon;
    }

    /**
     * 0 for None, which is not a usable resource id.
     */
    @StringRes
    public int getGenericErrorMessage() {
        return genericErrorMessage;
    }

    /** The title of the list of the context's other activities; null for None. */
    public CharSequence getOtherActivityListTitle(Context context) {
        // 0 means no title, so None gives null instead of a failed resource lookup.
        return otherActivityListTitle == 0 ? null : context.getText(otherActivityListTitle);
    }
}
