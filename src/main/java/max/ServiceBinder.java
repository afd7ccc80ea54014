/*
 * Binder interface that a service hands to its clients: one getter for each manager or component
 * it exposes, such as contacts, calls, mailboxes, sync, presence, meetings, chat, voicemail and
 * network, plus methods to add and remove ServiceProviderListener registrations.
 */
package max;

import android.os.IBinder;

public interface ServiceBinder extends IBinder {
    ContactsManager getContactsManager();
    CallService getCallService();
    MailboxManager getMailboxManager();
    SyncManager getSyncManager();
    PresenceManager getPresenceManager();
    MeetingManager getMeetingManager();
    AlertManager getAlertManager();
    HistoryManager getHistoryManager();
    SettingsManager getSettingsManager();
    CallAudioManager getCallAudioManager();
    DatabaseManager getDatabaseManager();
    ImProcessor getImProcessor();
    ChatManager getChatManager();
    VoicemailManager getVoicemailManager();
    ConferenceManager getConferenceManager();
    CallServiceContext getContextService();
    NetworkManager getNetworkManager();
    ProfileStore getFaService();
    MeetingService getG11Service();
    MeetingSession getMeetingSession();
    ScreenTracker getScreenTracker();
    MeetingProcessor getMeetingProcessor();
    void addServiceListener(ServiceProviderListener listener);
    void removeServiceListener(ServiceProviderListener listener);
}
