package epic.mychart.android.library.api.interfaces;

/**
 * A person whose medical record is open in the session.
 */
public interface IWPPatient extends IWPPerson {
}
