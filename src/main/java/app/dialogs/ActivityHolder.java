package app.dialogs;

/**
 * Implemented by the host of PrivacyPolicyDialog (MainActivity), which continues the first-run flow when it closes.
 */
public interface ActivityHolder {
}
