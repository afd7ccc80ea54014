package max;

/**
 * Stand-in for the vendor meeting SDK: hears from the SMS verification service.
 */
public interface SmsVerificationListener {
}
