package max;

/** The screen that shows a mailbox's inbox. */
public interface InboxHost {
    /**
     * Called with the mailbox's id, its inbox count and whether the inbox is currently on screen.
     */
    void updateInbox(long mailboxId, int inboxCount, boolean inboxShown);
}
