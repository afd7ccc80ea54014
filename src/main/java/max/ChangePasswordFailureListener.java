package max;

/** Told when the failed password change has been acknowledged. */
public interface ChangePasswordFailureListener {
    /**
     * Called once the failure dialog has gone away.
     */
    void onFailureDialogDismissed();
}
