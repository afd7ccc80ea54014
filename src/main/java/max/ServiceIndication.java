package max;

/** What the user shows to others in the meeting and presence service: their avatar. */
public class ServiceIndication {
    /**
     * Null until set; nothing sets it on construction.
     */
    public String avatar;
}
