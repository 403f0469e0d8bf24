package vng.com.gtsdk.core.enums;

/**
 * The store a user bought through; saved users keep it as its ordinal.
 */
public enum Store {
    /**
     * Keep this constant first. Saved users hold ordinal 0, so reordering changes what they load
     * back.
     */
    GOOGLE_PLAY
}
