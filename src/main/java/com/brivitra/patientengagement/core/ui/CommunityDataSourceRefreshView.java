package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;

/**
 * A banner over data that also comes from linked (community) organizations: it tells how fresh that
 * data is, and lets the user manage the linked accounts.
 */
public class CommunityDataSourceRefreshView extends LinearLayout {
    /** Who hears the banner's manage button. */
    public interface Listener {
        void onManageAccount();
    }

    /** What a refresh of the linked organizations' data reports: its text for the banner. */
    public static class CommunityDataRefreshInfo implements Parcelable {
        public static final Creator<CommunityDataRefreshInfo> CREATOR = new Creator<CommunityDataRefreshInfo>() {
            @Override
            public CommunityDataRefreshInfo createFromParcel(Parcel source) {
                // Reads the one string that writeToParcel writes; the two must stay in step.
                return new CommunityDataRefreshInfo(source.readString());
            }

            @Override
            public CommunityDataRefreshInfo[] newArray(int size) {
                return new CommunityDataRefreshInfo[size];
            }
        };

        private final String message;

        public CommunityDataRefreshInfo(String message) {
            this.message = message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(message);
        }
    }

    private final TextView message;
    private final Button manage;
    private CommunityDataRefreshInfo refreshInfo;

    /**
     * Builds its views in code, with the message above the manage button.
     */
    public CommunityDataSourceRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        message = new TextView(context);
        manage = new Button(context);
        manage.setText(R.string.wp_community_manage_accounts);
        addView(message);
        addView(manage);
    }

    public void setupBanner(Listener listener) {
        // A later call replaces the earlier listener. Until this is called, the button does
        // nothing.
        manage.setOnClickListener(v -> listener.onManageAccount());
    }

    public void setRefreshInfo(CommunityDataRefreshInfo info) {
        refreshInfo = info;
        // info must not be null. Its message replaces whatever the banner showed.
        message.setText(info.message);
    }

    public void clearRefreshInfo() {
        // The text stays on screen until showDefaultBanner or setRefreshInfo changes it.
        refreshInfo = null;
    }

    /** The banner's own text, unless a refresh has reported. */
    public void showDefaultBanner() {
        // A reported refresh takes precedence over the default text.
        if (refreshInfo == null) {
            message.setText(R.string.wp_community_default_banner);
        }
    }
}
