package max;

import android.content.Intent;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The calls as the stack reports them, by call id: their number and state, and which one is in
 * the foreground of the call screen.
 */
public class CallManager {
    public final SipContext context;
    public final Handler handler;
    /**
     * LinkedHashMap keeps the order calls were first reported, so activeCall returns the earliest
     * confirmed call; a later put for the same id keeps its place.
     */
    public final Map<Integer, String> states = new LinkedHashMap<>();
    public final Map<Integer, String> numbers = new LinkedHashMap<>();
    public final Map<Integer, String> postDial = new LinkedHashMap<>();
    public Integer foregroundCall;
    public boolean muted;

    public CallManager(SipContext context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void onState(Intent intent) {
        // A missing "call id" extra gives -1, which is then handled like any other id.
        int id = intent.getIntExtra("call id", -1);
        String state = intent.getStringExtra("state");
        if ("DISCONNECTED".equals(state)) {
            states.remove(id);
            numbers.remove(id);
            postDial.remove(id);
            // Comparing from the Integer side is false, not an exception, when foregroundCall is
            // null.
            if (Integer.valueOf(id).equals(foregroundCall)) {
                foregroundCall = null;
            }
        } else {
            states.put(id, state);
        }
    }

    /** The call that is connected and not held, if any. */
    public Integer activeCall() {
        for (Map.Entry<Integer, String> call : states.entrySet()) {
            if (call.getValue().equals("CONFIRMED")) {
                return call.getKey();
            }
        }
        return null;
    }
}
