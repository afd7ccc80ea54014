package max;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread associated with a mailbox
 */
public abstract class MailboxThread extends Thread {

	public final CallServiceContext context;

	public final Mailbox mailbox;
	public final MailboxAccount owner;
	public final String mailboxName;

    public final RegistrationSi siRegistration;
    public final AccountSettingsSyncSi siAccountSettings;
    public final CosSyncSi siCos;
	public final HashMap<String, SyncTaskBase> siMap;

    public static final Logger LOG = new Logger(MailboxThread.class);

    public String label;

	/**
	 * Create a MailboxThread
	 * 
	 * @param context
	 *            The application context
	 * @param mailbox
	 *            The mailbox with which the thread is associated
	 * @param name
	 *            Name to be used for this thread
	 * @param registerOwner
	 *            Whether to add this thread to the owners of the mailbox account
	 */
    public MailboxThread(CallServiceContext context, Mailbox mailbox,
			String name, boolean registerOwner) {
    	// The thread name carries the mailbox name, so threads for different mailboxes can be told
    	// apart in logs.
    	super(name + " " + mailbox.name);
    	this.context = context;
    	this.mailbox = mailbox;
        this.mailboxName = mailbox.name;
        this.owner = mailbox.getAccount();
        this.siMap = new HashMap<String, SyncTaskBase>();

        if (registerOwner) {
            // The owners collection is shared with other threads, so additions lock on it.
            synchronized (owner.owners) {
                owner.owners.add(this);
            }
        }

		// Register the user SIs for this mailbox
        registerSi(mailbox.userSis.baseInformationSi);
        registerSi(mailbox.userSis.cosSi);
        registerSi(mailbox.userSis.callListSi);
        registerSi(mailbox.userSis.forwardingSi);
        registerSi(mailbox.userSis.voicemailSi);
        registerSi(mailbox.userSis.contactsSi);
        registerSi(mailbox.userSis.greetingsSi);
        registerSi(mailbox.userSis.notificationsSi);

        // One provider config is shared by the COS, account settings and registration SIs created
        // here.
        ProviderConfig config = new ProviderConfig(context, -1, mailboxName);
        // The COS sync SI wraps the mailbox's own COS SI rather than replacing it.
        siCos = new CosSyncSi(config, mailbox.userSis.cosSi);
        registerSi(siCos);
        registerSi(mailbox.userSis.messagesSi);

        siAccountSettings = new AccountSettingsSyncSi(config, owner);
        registerSi(siAccountSettings);

        siRegistration = new RegistrationSi(config);
        registerSi(siRegistration);
    }

    public final void registerSi(SyncTaskBase si) {
        siMap.put(si.name, si);
    }

    public final CallServiceContext getContext() {
        return context;
    }

    public final Mailbox getMailbox() {
        return mailbox;
    }

    public final String getMailboxName() {
        return mailboxName;
    }

    public final MailboxAccount getOwner() {
        return owner;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Process an indication (specific to each thread subtype)
     */
    public abstract boolean processIndication(JSONObject jsonIndication, String siState);

    /**
     * Handle an indication by passing it to the stored SI with the given name
     * @param data
     *        The data passed on to the SI
     * @param siName
     *        Name of the SI for which this indication is destined
     * @param jsonIndication
     *        The indication
     * @param isProvisioningSi
     *        Flag passed on to the SI
     * @throws JSONException
     */

    public void handleIndication(JSONObject data, String siName, JSONObject jsonIndication,
        boolean isProvisioningSi) throws SiException, JSONException {

        // Unknown SI names are logged and dropped rather than thrown, so a stray indication cannot
        // stop the thread.
        SyncTaskBase si = siMap.get(siName);
        if (si != null) {
            // Listeners are notified only after the indication has been applied.
            si.applyIndication(data, jsonIndication, isProvisioningSi);
            si.notifyUpdated();
        }
        else {
            LOG.warn("No stored SI for indication " + siName);
        }
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
