package us.zoom.androidlib.util;

/**
 * Stand-in for the vendor meeting SDK: an event run on a UI element once it is active.
 */
public abstract class EventAction {
    public final String name;

    public EventAction(String name) {
        this.name = name;
    }

    public abstract void run(IUIElement target);
}
