package epic.mychart.android.library.messages;

/**
 * The messages screen's link keys; the screen itself is the portal's messages page, which links
 * open through the deep-link component.
 */
public final class MessagesActivity {
    /** The message thread a message-detail link opens. */
    public static final String MESSAGE_ID_KEY = "threadid";

    /**
     * The class only holds constants; the private constructor keeps it from being created.
     */
    private MessagesActivity() {}
}
