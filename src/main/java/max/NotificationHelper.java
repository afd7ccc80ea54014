/*
 * Builds and posts the app's notifications on one shared channel, and cancels them by id. Each
 * notification's id also keys its tap intent, so separate ids keep separate intents.
 */
package max;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cysadex.cp.Columbus.R;

/** Posts and cancels the app's notifications. */
public final class NotificationHelper {
    public static final String CHANNEL = "columbus";

    /**
     * Posts a notification that opens the intent when tapped, with the given action buttons;
     * ongoing ones cannot be swiped away.
     */
    public static void showNotification(Context context, int id, String title, String text, Intent contentIntent,
            boolean ongoing, String category, NotificationCompat.Action... actions) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Channels exist only from Android O. Creating a channel that already exists again leaves
        // its settings as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // Using the notification id as the request code gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
        PendingIntent open = PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.playstore)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setOngoing(ongoing)
                .setCategory(category.isEmpty() ? null : category);
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }

    public static void cancelNotification(Context context, int id) {
        context.getSystemService(NotificationManager.class).cancel(id);
    }
}
