package max;

/** A requested change of the user's avatar. */
public class AvatarChangeData extends ExtraData {
    public String avatar;

    public AvatarChangeData() {
        // The extra is tagged with this class's full name.
        super(AvatarChangeData.class.getName());
    }

    public TaskCallback.Listener getCallback() {
        return getListener();
    }
}
