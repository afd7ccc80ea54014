/*
 * Folder messages SI whose percent-encoded path names the Trash folder; it reports itself enabled
 * only while the CoS SI's trashEnabled flag is set.
 */
package max;

public final class SubscriberMessagesSi extends FolderMessagesSi {

    public SubscriberMessagesSi(
            ProviderConfig parameters,
            CosSi si,
            AccountSettingsSi accountSettingsSi
    ) {
        super("SubscriberAllMessages%3Ffolder%3DTrash", parameters, accountSettingsSi);
        this.siCos = si;
    }

    @Override
    public boolean isEnabled() {
        return this.siCos.trashEnabled;
    }

    public final CosSi siCos;
}
