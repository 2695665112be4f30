package com.lorbefen.android.callback;

public interface ActionCallback {
    /**
     * Each implementer decides what primary and secondary mean for its screen.
     */
    void onPrimaryAction();
    void onSecondaryAction();

    /** Outcome that a finished action reports. */
    enum ActionResults { SUCCESS, FAILED }
}
