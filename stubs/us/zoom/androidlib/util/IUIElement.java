package us.zoom.androidlib.util;

/**
 * Stand-in for the vendor meeting SDK: a UI element that queued events run on.
 */
public interface IUIElement {
}
