package epic.mychart.android.library.customactivities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens; PermissionUtil asks for runtime permissions from one.
 */
public class MyChartActivity extends AppCompatActivity {
}
