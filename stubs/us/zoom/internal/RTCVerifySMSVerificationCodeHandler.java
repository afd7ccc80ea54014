package us.zoom.internal;

/**
 * Stand-in for the vendor meeting SDK: the SMS verification service's handler.
 */
public class RTCVerifySMSVerificationCodeHandler {
}
