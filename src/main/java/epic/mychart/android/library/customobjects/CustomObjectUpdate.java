package epic.mychart.android.library.customobjects;

/**
 * The server's confirmation that a change the user asked for (such as moving an appointment to a
 * time offered from the wait list) was made.
 */
public class CustomObjectUpdate {
}
