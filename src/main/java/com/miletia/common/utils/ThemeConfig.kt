/*
 * Picks the drawing resources for one of two themes when the object is built. The background,
 * indicators, min, hour and sec values are kept as resource ids for the caller to load. The icons
 * and origo images are decoded into Bitmaps in the constructor. Each themed value comes from the
 * private ThemeType enum, whose getTheme picks the first or second id by themeId. The ambient min
 * and hour resources, the ambient indicator and the red icons are the same whatever themeId is.
 */
package com.miletia.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.miletia.indigo.R

class ThemeConfig(context: Context, themeId: Int) {
    /**
     * Holds only resource ids and loads nothing here, unlike the Bitmap fields below, which are
     * decoded straight away.
     */
    var bgRsc: Int = ThemeType.BG.getTheme(themeId)
    var indicatorsRsc: Int = ThemeType.INDICATORS.getTheme(themeId)
    var minRsc: Int = ThemeType.MIN.getTheme(themeId)
    var hourRsc: Int = ThemeType.HOUR.getTheme(themeId)
    var hour3Rsc: Int = ThemeType.HOUR_3.getTheme(themeId)
    var hour6Rsc: Int = ThemeType.HOUR_6.getTheme(themeId)
    var hour9Rsc: Int = ThemeType.HOUR_9.getTheme(themeId)
    var secRsc: Int = ThemeType.SEC.getTheme(themeId)
    /**
     * Fixed resources that are not looked up through ThemeType, so both themes share them.
     */
    var minAmibentRsc: Int = R.raw.mutato_nagy_ambient
    var hourAmibentRsc: Int = R.raw.mutato_kicsi_ambient

    /**
     * Each decodeResource call runs while the constructor runs, so building an instance takes
     * longer with every image decoded.
     */
    var ambientIndicator: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.indicators_ambient)
    /**
     * ORIGO and AMBIENT_ORIGO give the same drawable for both themes, so these two Bitmaps match
     * whatever themeId is.
     */
    var origo: Bitmap = BitmapFactory.decodeResource(context.resources, ThemeType.ORIGO.getTheme(themeId))
    var ambientOrigo: Bitmap = BitmapFactory.decodeResource(context.resources, ThemeType.AMBIENT_ORIGO.getTheme(themeId))
    var batteryWatchIcon: Bitmap = BitmapFactory.decodeResource(context.resources, ThemeType.BATTERY_WATCH_ICON.getTheme(themeId))
    var batteryMobileIcon: Bitmap = BitmapFactory.decodeResource(context.resources, ThemeType.BATTERY_PHONE_ICON.getTheme(themeId))
    var noConnectionIcon: Bitmap = BitmapFactory.decodeResource(context.resources, ThemeType.NO_CONNECTION.getTheme(themeId))
    var stepCountIcon: Bitmap = BitmapFactory.decodeResource(context.resources, ThemeType.STEP_COUNT.getTheme(themeId))
    var heartRateIcon: Bitmap = BitmapFactory.decodeResource(context.resources, ThemeType.HEART_RATE.getTheme(themeId))

    /**
     * The red icon variants are not themed and are decoded for every instance.
     */
    var stepCountIconRed: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.red_white_stepcount)
    var heartRateIconRed: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.red_white_heartrate)
    var batteryWatchIconRed: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.red_white_watch)
    var batteryMobileIconRed: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.red_white_mobile)


    /**
     * Each constant pairs the resource id used for themeId 0 (theme1) with the one used for
     * themeId 1 (theme2).
     */
    private enum class ThemeType(val theme1: Int, val theme2: Int) {
        BG(R.drawable.bckr, R.drawable.theme2_bckr),
                INDICATORS(R.drawable.indicators, R.drawable.theme2_indicators),
                MIN(R.raw.mutato_nagy, R.raw.theme2_mutato_nagy),
                HOUR(R.raw.mutato_kicsi, R.raw.mutato_kicsi_6),
                HOUR_3(R.raw.mutato_kicsi_3, R.raw.theme2_mutato_kicsi_3_b),
                HOUR_6(R.raw.mutato_kicsi_6, R.raw.theme2_mutato_kicsi),
                HOUR_9(R.raw.mutato_kicsi_9, R.raw.theme2_mutato_kicsi_9_b),
                SEC(R.raw.mutato_mp, R.raw.theme2_mutato_mp),
                AMBIENT_ORIGO(R.drawable.ambient_origo, R.drawable.ambient_origo),
                ORIGO(R.drawable.origo, R.drawable.origo),
                BATTERY_WATCH_ICON(R.drawable.indigo_watch, R.drawable.white_watch),
                BATTERY_PHONE_ICON(R.drawable.indigo_mobile, R.drawable.white_mobile),
                NO_CONNECTION(R.drawable.indigo_no_connection, R.drawable.white_no_connection),
                STEP_COUNT(R.drawable.indigo_stepcount, R.drawable.white_stepcount),
                HEART_RATE(R.drawable.indigo_heartrate, R.drawable.white_heartrate)

        ;

        fun getTheme(themeId: Int): Int {
            // Any themeId other than 0 or 1 falls back to theme1, so -1 or 2 behaves like 0.
            return when (themeId) {
                0 -> theme1
                1 -> theme2
                else -> theme1
            }
        }
    }

}
