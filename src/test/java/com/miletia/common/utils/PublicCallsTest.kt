/*
 * Checks in one Robolectric run the shared utility calls (unit conversions, the assistant welcome
 * flag, the widget type lists and the pro check) and which resources ThemeConfig picks for known
 * and out-of-range theme ids.
 */
package com.miletia.common.utils

import com.miletia.appcommon.BaseWatchApp
import com.miletia.indigo.R
import com.miletia.share.PrefConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    // Job 15: the public calls as documented (density 2.0 under xhdpi).
    @Test @Config(qualifiers = "xhdpi")
    fun publicCalls() {
        val app = RuntimeEnvironment.getApplication()
        with(UtilHelper) {
            // At density 2: 10 × 2 + 0.5 = 20.5, (41 − 0.5) / 2 = 20.25, and 25 % of 400 is 100.
            assertEquals(listOf(20.5f, 20.25f, 100f), listOf(convertDipToPixels(10, app), convertPixtoDip(41, app), getDpByPercent(25, 400)))
            assertEquals(0.0, convertKelvinToCelsius(273.15), 1e-9)
            // 300.15 K is 27 °C, and 27 × 1.8 + 32 = 80.6 °F.
            assertEquals(80.6, convertKelvinToFahrenheit(300.15), 1e-9)
            // 10 m/s × 3600 / 1609.344 m per mile ≈ 22.369363 mph; going back, 22.5 × 0.44704 =
            // 10.0584 m/s.
            assertEquals(22.369363, convertMetersPerSecToMilesPerHour(10.0), 1e-6)
            assertEquals(10.0584, convertMilesPerHourToMetersPerSec(22.5), 1e-9)
        }
        // The welcome flag starts false, and a new instance reads back the stored true.
        assertFalse(AssistantPreferences.newInstance(app).didWelcome)
        AssistantPreferences.newInstance(app).didWelcome = true
        assertTrue(AssistantPreferences.newInstance(app).didWelcome)
        // With or without Fit, every widget type is offered, in declaration order.
        for (fit in listOf(false, true)) assertEquals(PrefConfig.WidgetTypes.values().toList(), PrefConfig.validValues(fit))
        assertFalse((app as BaseWatchApp).isNeedAddProVersion())
        val res = { t: ThemeConfig -> listOf(t.bgRsc, t.indicatorsRsc, t.minRsc, t.hourRsc, t.hour3Rsc, t.hour6Rsc, t.hour9Rsc, t.secRsc) }
        val theme0 = listOf(R.drawable.bckr, R.drawable.indicators, R.raw.mutato_nagy, R.raw.mutato_kicsi,
            R.raw.mutato_kicsi_3, R.raw.mutato_kicsi_6, R.raw.mutato_kicsi_9, R.raw.mutato_mp)
        // Ids 7 and -1 fall back to theme 0's resources.
        assertEquals(theme0, res(ThemeConfig(app, 0)))
        assertEquals(theme0, res(ThemeConfig(app, 7)))
        assertEquals(theme0, res(ThemeConfig(app, -1)))
        // Theme 1 uses the _b variants for its 3 and 9 o'clock hour art.
        val t1 = ThemeConfig(app, 1)
        assertEquals(listOf(R.drawable.theme2_bckr, R.drawable.theme2_indicators, R.raw.theme2_mutato_nagy,
            R.raw.theme2_mutato_kicsi_3_b, R.raw.theme2_mutato_kicsi_9_b, R.raw.theme2_mutato_mp),
            listOf(t1.bgRsc, t1.indicatorsRsc, t1.minRsc, t1.hour3Rsc, t1.hour9Rsc, t1.secRsc))
    }
}
