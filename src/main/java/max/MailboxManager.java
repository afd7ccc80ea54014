package max;

/** The service's mailbox manager, as ServiceBinder hands it out. */
public interface MailboxManager {
}
