package com.lorbefen.android.utils;

/**
 * Direction of a swipe gesture detected from touch movement.
 */
public enum SwipeDirection {
    /**
     * A value representing a direction that does not currently contain a swipe motion.
     */
    NONE,

    /**
     * A value for direction representing a left-pointing direction.
     */
    LEFT,

    /**
     * A value for direction representing a right-pointing direction.
     */
    RIGHT,

    /**
     * A value for direction representing a vertical direction.
     */
    VERTICAL;
}
