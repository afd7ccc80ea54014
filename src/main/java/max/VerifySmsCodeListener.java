/*
 * Implements SmsVerificationListener and is built from an RTCVerifySMSVerificationCodeHandler; the
 * class adds no members.
 */
package max;

import us.zoom.internal.RTCVerifySMSVerificationCodeHandler;

public class VerifySmsCodeListener implements SmsVerificationListener {
    public VerifySmsCodeListener(RTCVerifySMSVerificationCodeHandler rTCVerifySMSVerificationCodeHandler) {
    }
}
