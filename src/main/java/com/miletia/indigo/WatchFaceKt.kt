package com.miletia.indigo

/**
 * Updates rate in milliseconds for interactive mode. We update once a second since seconds are
 * displayed in interactive mode.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000

/**
 * Used instead of the one-second rate when hands sweep smoothly, giving about a hundred redraws a
 * second.
 */
private const val INTERACTIVE_UPDATE_RATE_MS_SMOOTH = 10

/**
 * Handler message id for updating the time periodically in interactive mode.
 */
private const val MSG_UPDATE_TIME = 0

/**
 * Log tags; weather, sensor and general messages are kept apart for filtering.
 */
private const val TAGWEATHER = "flatweather"

private const val TAGSENSOR = "tagsensor"

private const val TAG = "flatwear"

/**
 * Width for hands/ticks
 */

private const val HOUR_STROKE_WIDTH = 7f
/**
 * Minute hand reuses the hour width, so changing HOUR_STROKE_WIDTH changes both.
 */
private const val MINUTE_STROKE_WIDTH = HOUR_STROKE_WIDTH

private const val SECOND_TICK_STROKE_WIDTH = 2f

/**
 * Clearance between hands/ticks and center point
 */
private const val CENTER_GAP_AND_CIRCLE_RADIUS = 74f

/**
 * Watch hand shadow radius
 */
private const val SHADOW_RADIUS = 6f
