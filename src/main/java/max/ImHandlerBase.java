package max;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs onHandleIntent, on its looper's thread, for each intent handed to it. */
public abstract class ImHandlerBase extends Handler {
    public ImHandlerBase(Looper looper) {
        super(looper);
    }

    public abstract void onHandleIntent(Intent intent);

    public void enqueue(Intent intent) {
        // The intent travels as obj; messages run one at a time, in the order sent.
        sendMessage(obtainMessage(0, intent));
    }

    @Override
    public void handleMessage(Message message) {
        onHandleIntent((Intent) message.obj);
    }
}
