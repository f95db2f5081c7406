package epic.mychart.android.library.customactivities;

import android.os.Bundle;

/**
 * A screen after login with its own layout and title: initializeActivity runs first, then the
 * layout is set, and setupViews builds the views once the attributes and retained object are back.
 */
public abstract class TitledMyChartActivity extends PostLoginMyChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActivity(savedInstanceState);
        setContentView(getLayoutResourceId());
    }

    @Override
    void createViews() {
        setupViews();
    }

    protected abstract int getLayoutResourceId();

    protected void initializeActivity(Bundle savedInstanceState) {
    }

    protected void setupViews() {
    }
}
