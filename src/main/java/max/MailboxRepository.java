package max;

/** The mailbox lookup the app resolves from Koin. */
public class MailboxRepository extends MailboxLookup {
    /**
     * Adds nothing to MailboxLookup; it gives Koin a type of its own.
     */
    public MailboxRepository(MailboxDatabase index) {
        super(index);
    }
}
