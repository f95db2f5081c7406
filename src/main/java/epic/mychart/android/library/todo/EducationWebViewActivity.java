package epic.mychart.android.library.todo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.webapp.WebAppHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An activity for displaying patient education content
 *
 */
public class EducationWebViewActivity extends JavaScriptWebViewActivity implements WebAppHandler.Listener {

    private String iedId;
    private String taskId;
    private String taskInstant;
    private String title;

    @Override
    protected void handleIntent(Intent intent) {
        // Display mode and title are set before any early error so the page frame is set up either
        // way.
        displayMode = 1;
        pageTitle = this.getResources().getString(R.string.wp_todo_education_title);
        loadingView = findViewById(R.id.Loading_Container);
        iedId = intent.getStringExtra("iedID");
        taskId = intent.getStringExtra("taskID");
        taskInstant = intent.getStringExtra("taskInstant");
        title = intent.getStringExtra("title");

        // A null or whitespace iedId, or an empty task ID or instant, shows an error without
        // loading the page, since completion needs all three to report back.
        if (StringUtils.isNullOrWhiteSpace(iedId) || StringUtils.isNullOrEmpty(taskId) || StringUtils.isNullOrEmpty(taskInstant)) {
            showError();
        }
        else {
            // build and load
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("iedID", iedId));
            loadWebApp("patienteducation", parameters, true);
        }

        // Alerts are refreshed on both branches, including the error path.
        AlertsManager.getInstance().refreshAlerts(this, SessionState.getCurrentPatientAccess());
    }

    @Override
    protected void initializeViews() {
        this.setTitle(pageTitle);
    }

    @Override
    protected void handleQuery(String request) {
        // Queries that arrive while the page is still loading are ignored, so a result is not
        // reported before the page is ready.
        if (!pageLoading) {
            String resultQuery = Uri.parse(request).getQueryParameter("result");
            if (resultQuery != null) {
                if (resultQuery.equals("questions")) {
                    if (AppConfig.hasFeature("MEDICALADVICE")) {
                        // With medical advice on, a message is composed with the item title as
                        // subject and body, then the task is reported with result code 4.
                        startActivity(ComposeActivity.makeIntent(this, title, title, 4));
                        setTaskComplete(true);
                        // reportCompletion also finishes this activity, so it comes after the
                        // compose screen is started.
                        reportCompletion(4);
                    } else {
                        DialogHelper.showAlert(this, R.string.wp_todo_education_question,
                        		R.string.wp_todo_education_question_contact, R.string.wp_generic_ok, new EducationQuestionListener(this));
                    }
                } else if (resultQuery.equals("understand")) {
                    setTaskComplete(true);
                    // "understand" reports result code 2; any other result value is ignored.
                    reportCompletion(2);
                }
            }
        }
    }

    /**
     * Reports the result of the education task to the To Do component and closes the activity
     */
    final void reportCompletion(int result) {
        IToDoComponentAPI iToDoComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        // With no To Do component registered, the status update is skipped but the activity still
        // finishes.
        if (iToDoComponentAPI != null) {
            iToDoComponentAPI.updateTaskStatus(SessionState.getPatientContext(),
                    this, taskId, taskInstant, 1, result);
        }
        finish();
    }

    @Override
    public void keepSessionAlive() {
        IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (iApplicationComponentAPI != null) {
            iApplicationComponentAPI.keepSessionAlive();
        }
    }

    /**
     * Creates a new education web view intent
     * @param ctx The context doing the creating
     * @param iedId The ied ID to report on
     * @param taskId The task ID we're going to
     * @param taskInstant The task instant for the todo item
     * @param title The todo item title
     * @return A new intent, or null if the context or iedId is missing
     */
    public static Intent createIntent(Context ctx, String iedId, String taskId, String taskInstant, String title) {
        // a context and iedId are required to show the page
        if (ctx == null || StringUtils.isNullOrWhiteSpace(iedId)) {
            // A null return must be checked by callers before they start the activity.
            return null;
        }
        // Create the bundle
        Intent intent = new Intent(ctx, EducationWebViewActivity.class);
        intent.putExtra("iedID", iedId);
        intent.putExtra("taskID", taskId);
        intent.putExtra("taskInstant", taskInstant);
        intent.putExtra("title", title);

        return intent;
    }

    @Override
    protected void setupWebApp() {
        super.setupWebApp();
        webAppHandler.setListener(this);
    }

    @Override
    protected boolean shouldOverrideUrl(String url) {
        if (url == null) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        if (!StringUtils.isNullOrEmpty(host)){
            // same host as the loaded page
            if (host.toLowerCase(Locale.US).equals(Uri.parse(baseUrl).getHost())) {
                return super.shouldOverrideUrl(url);
            }
            // any other urls are external
            boolean isValidHost = WebUtil.isUrlInList(url, allowedHosts);

            // Allowed external hosts are not overridden and load in the web view; every other host
            // is intercepted.
            return !isValidHost;
        }
		return false;
	}
    
    @Override
    protected void handleBackPressed() {
    	if(webView.canGoBack()){
    		webView.goBack();
    		// Going back loads a new page, so the finished flag is cleared until that page reports
    		// it has finished.
    		this.pageLoadFinished.set(false);
        } else {
        	// if we have no page history, then finish class
			closePage();
		}
    }
    
}
