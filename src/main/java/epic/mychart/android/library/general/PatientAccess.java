package epic.mychart.android.library.general;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.utilities.SessionState;

import java.util.Set;

/**
 * A patient whose record the signed-in user may open: the user's own or one of a proxy's
 * patients, at its place in the session's patient list.
 */
public class PatientAccess implements IPEPatient, IPEPatientIndex, IWPPatient {
    private String accountId;
    private String name;
    private String nickname;
    private boolean proxy;
    private Set<String> securityPoints;
    private int patientIndex;
    private Uri photoUri;

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getWPRID() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    /** True for a patient the user reaches as a proxy. */
    public boolean isProxy() {
        return proxy;
    }

    public Set<String> getSecurityPoints() {
        return securityPoints;
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        return securityPoints != null && securityPoints.contains(securityPoint);
    }

    /** The signed-in organization, where the user reaches every patient in the list. */
    @Override
    public IPEOrganization getOrganization() {
        return SessionState.getWebServer();
    }

    @Override
    public int getPatientIndex() {
        return patientIndex;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }
}
