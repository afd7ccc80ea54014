package com.zipow.videobox.ptapp;

import com.zipow.videobox.ptapp.mm.ZoomMessageTemplate;
import com.zipow.videobox.ptapp.mm.ZoomMessenger;

/**
 * Stand-in for the vendor meeting SDK's IM engine (each part null until a caller sets it).
 */
public class PTApp {
    public static final PTApp instance = new PTApp();
    public ZoomMessenger messenger;
    public ZoomMessageTemplate messageTemplate;

    public static PTApp getInstance() {
        return instance;
    }

    public ZoomMessenger getZoomMessenger() {
        return messenger;
    }

    public ZoomMessageTemplate getZoomMessageTemplate() {
        return messageTemplate;
    }
}
