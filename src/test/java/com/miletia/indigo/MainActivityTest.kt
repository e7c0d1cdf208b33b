/*
 * Robolectric tests of the settings screen in MainActivity, run against a WatchFace engine and
 * extra recording nodes connected in the same process. Fields, switch indices and labels are read
 * from the direct children of R.id.main_container, so reordering the screen shifts switch(i) and
 * fields()[0]. Purchases are simulated by calling onPurchasesUpdated, and billing flows are
 * observed by swapping in a recording BillingClient. Whether the face took a message is checked by
 * overwriting a preference and idling, since only the face's "/meal" handling writes it back.
 */
package com.miletia.indigo

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.PopupMenu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse.USER_CANCELED
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.miletia.appcommon.ui.LaunchField
import com.miletia.appcommon.ui.SpinnerField
import com.miletia.appcommon.ui.SwitcherField
import com.miletia.appcommon.ui.ThemeChooseField
import com.miletia.common.utils.WearPreferences
import com.miletia.share.PrefConfig
import com.rm.rmswitch.RMSwitch
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = WearPreferences.newInstance(app)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun str(id: Int) = app.getString(id)

    // the link stand-in is process-wide: drop clients other tests left connected
    @Before
    fun noOldNodes() = GoogleApiClient.connectedClients.toList().forEach { it.disconnect() }

    /**
     * Starts a visible watch face, so one connected node applies "/meal" messages to
     * WearPreferences.
     */
    private fun face() {
        val e = Robolectric.setupService(WatchFace::class.java).onCreateEngine()
        e.onCreate(e.surfaceHolder)
        e.onVisibilityChanged(true)
    }

    /** A second watch node recording each "/meal" PrefConfig it gets. */
    private fun watch(nearby: Boolean = true): List<PrefConfig> {
        // Filled as messages arrive on the main looper, so it is read only after idling.
        val got = ArrayList<PrefConfig>()
        val c = GoogleApiClient.Builder(app).addApi(Wearable.API).build()
        c.connect()
        c.isNearby = nearby
        Wearable.MessageApi.addListener(c, object : MessageApi.MessageListener {
            override fun onMessageReceived(messageEvent: MessageEvent?) {
                // Only "/meal" messages are parsed; any other path is ignored.
                if (messageEvent!!.path == "/meal") got.add(Gson().fromJson(String(messageEvent.data), PrefConfig::class.java))
            }
        })
        return got
    }

    /**
     * setup() takes the activity through resume, and idle then delivers what it posted, such as
     * the free-version dialog.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    /**
     * Only direct children count as fields; views nested inside a field are not listed.
     */
    private fun MainActivity.fields() = findViewById<LinearLayout>(R.id.main_container).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
    private inline fun <reified T> MainActivity.all() = fields().filterIsInstance<T>()
    /**
     * The index counts SwitcherFields only: 0 is Fit, 1 red icons, 2 date and 4 Celsius, following
     * the label order job1 checks.
     */
    private fun MainActivity.switch(i: Int) = all<SwitcherField>()[i].findViewById<RMSwitch>(R.id.switcher_field_switch)
    private fun MainActivity.save() = findViewById<View>(R.id.save_button).performClick()
    /**
     * Reports a purchase named "pro" as if billing had answered OK, then idles so the resulting
     * watch message is handled.
     */
    private fun MainActivity.buyPro() = onPurchasesUpdated(BillingClient.BillingResponse.OK, listOf(Purchase("pro"))).also { idle() }
    private fun MainActivity.label() = findViewById<TextView>(R.id.pro_or_free_tv).text.toString()
    private fun MainActivity.links() = all<LaunchField>().map { it.findViewById<View>(R.id.launch_field_bg) }

    /** Billing flows started from now on, by the answer each got. */
    private fun MainActivity.flows() = ArrayList<Int>().also { f ->
        billingClient = BillingClient.newBuilder(this).setListener(object : PurchasesUpdatedListener {
            // Each answer is appended, so the list's size counts the flows launched after the
            // swap.
            override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) { f.add(responseCode) }
        }).build()
    }

    /**
     * Depth-first, so texts come in screen order; Buttons are TextViews and are included.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun job1_settingsScreenShowsEveryField() {
        val a = start()
        val want = listOf(R.string.connect_google_fit, R.string.widget, R.string.use_red_icons, R.string.seconds_indicator,
            R.string.weather_refresh, R.string.show_date, R.string.show_battery, R.string.use_celsius, R.string.use_meter,
            R.string.assistent_label, R.string.interest_weather_details, R.string.interest_weather_forecast,
            R.string.interest_date_details, R.string.interest_battery_info, R.string.interest_says, R.string.other_settings,
            R.string.follow_fb, R.string.discover_more_watch_face, R.string.buy_version).map(::str)
        // Filtering keeps only the expected labels, so comparing the lists checks both presence
        // and order.
        assertEquals(want, texts(a.findViewById(R.id.main_container)).filter { it in want })
        assertTrue(a.fields()[0] is ThemeChooseField)
        assertEquals(listOf(3, 3), listOf(a.all<SpinnerField>().size, a.all<LaunchField>().size))
        // switches show the stored settings: Fit and red icons off, the rest on
        assertEquals(listOf(false, false) + List(9) { true }, a.all<SwitcherField>().map { it.isEnableSwitch() })
        // A new install is labelled free.
        assertEquals(str(R.string.free), a.label())
    }

    @Test
    fun job2_applySendsEverySettingToEachWatch() {
        // The face is started before the activity so its node is already connected when save
        // sends.
        face()
        val got = watch(nearby = false) // listed last; the face is nearby
        val a = start()
        listOf(1, 2, 4).forEach { a.switch(it).performClick() } // red icons on, date off, Celsius off
        a.save()
        assertEquals(str(R.string.wearface_apply_running), ShadowToast.getTextOfLatestToast())
        // Saving stores the choices at once, before any message reaches a watch.
        assertEquals(listOf(true, false, false), prefs.run { listOf(useRedIcons, showDate, useCelsius) })
        prefs.useCelsius = true // only the face, taking the message, writes it back
        idle()
        // Only the face's full settings message can set useCelsius back to false, so this shows it
        // received the update.
        assertFalse("the face did not take the settings", prefs.useCelsius)
        // Other messages are tolerated, but exactly one may carry settings.
        val c = got.single { it.updateSettings }
        // Untouched settings keep their defaults: meter on, seconds 0, theme 0 and widget
        // battery_wear.
        assertEquals(listOf(true, false, false, true, 0, 0, "battery_wear"),
            listOf(c.useRed, c.showDate, c.useCelsius, c.useMeter, c.seconds, c.theme, c.widget))
    }

    @Test
    fun job3_freeInstallGatesProFeatures() {
        val a = start()
        val flows = a.flows()
        // The free-version dialog shows on start; after its negative button, exactly one billing
        // flow has run, answered USER_CANCELED.
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(d.isShowing)
        assertEquals(str(R.string.what_is_free_summary), d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(d.isShowing)
        assertEquals(listOf(USER_CANCELED), flows)
        val theme = a.fields()[0] as ThemeChooseField
        // Picking a pro theme on a free install shows a toast, starts another flow and leaves
        // theme 0 selected with the theme-2 tick hidden.
        theme.findViewById<View>(R.id.theme_chooser_theme2).performClick()
        idle()
        assertEquals(str(R.string.this_is_pro_version_feature), ShadowToast.getTextOfLatestToast())
        assertEquals(2, flows.size)
        assertEquals(0, theme.getChoosed())
        assertEquals(View.GONE, theme.findViewById<View>(R.id.theme_chooser_theme2_tick).visibility)
    }

    @Test
    fun job4_proPurchaseUnlocksAndTellsWatch() {
        val got = watch()
        val a = start()
        a.buyPro()
        assertTrue(prefs.isProVersion)
        assertEquals(str(R.string.pro), a.label())
        // After a purchase the third link reads rate_us, and the last message a watch got carries
        // isPro true.
        assertEquals(str(R.string.rate_us), texts(a.all<LaunchField>()[2])[0])
        assertTrue("isPro not sent", got.lastOrNull()?.isPro == true)
    }

    /** A pro install with a watch, whose Fit switch is turned on: the consent asked for. */
    private fun askFit(): Pair<MainActivity, ShadowActivity.IntentForResult> {
        // The Fit switch asks for consent only with a face connected and pro bought.
        face()
        val a = start()
        a.buyPro()
        a.switch(0).performClick()
        // The consent request is the next activity started for a result.
        return a to shadowOf(a).nextStartedActivityForResult
    }

    @Test
    fun job5_fitSwitchConnectsGoogleFit() {
        val (a, req) = askFit()
        // Consent is asked once, through GoogleSignIn's consent action with request code 1010.
        assertEquals(GoogleSignIn.CONSENT_ACTION to 1010, req.intent.action to req.requestCode)
        assertNull("a second consent screen was started", shadowOf(a).nextStartedActivityForResult)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent())
        assertTrue(ShadowToast.showedToast(str(R.string.fit_connect_ok)))
        assertTrue(prefs.googleFitConnected)
        // Clearing the flag and idling shows that the face wrote it back from the settings message
        // sent on connection.
        prefs.googleFitConnected = false
        idle()
        assertTrue("the face did not get the Fit connection", prefs.googleFitConnected)
    }

    @Test
    fun fitConsentAnsweredWithoutDataChangesNothing() {
        val (a, req) = askFit()
        // the platform hands null data when the consent screen is left with back
        val crash = runCatching { shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null) }.exceptionOrNull()
        assertNull("MainActivity.onActivityResult(data: Intent) takes null data as non-null and crashes: $crash", crash)
        idle()
        // A cancelled consent shows no success toast and stores nothing.
        assertFalse(ShadowToast.showedToast(str(R.string.fit_connect_ok)))
        assertFalse(prefs.googleFitConnected)
    }

    @Test
    fun job6_linksOpenFacebookMarketAndRating() {
        val a = start()
        a.buyPro()
        // Each click must start one activity, collected in click order.
        val opened = a.links().map {
            it.performClick()
            shadowOf(app).nextStartedActivity.run { action to dataString }
        }
        // Three ACTION_VIEW intents in link order: the social page, the developer's store listing
        // and this app's store page.
        assertEquals(listOf("https://www.facebook.com/facelabteam/", "market://dev?id=696493257380557",
            "market://details?id=com.miletia.indigo").map { Intent.ACTION_VIEW to it }, opened)
    }

    @Test
    fun linksFallBackToWebWithoutMarketApp() {
        val a = start()
        a.buyPro()
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so
        // only the two web URIs registered below can open.
        shadowOf(app).checkActivities(true)
        val web = listOf("https://play.google.com/store/apps/developer?id=Miletia",
            "https://play.google.com/store/apps/details?id=com.miletia.indigo")
        for (u in web) shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(u)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "web"; name = "Web" } })
        // no app for Facebook either: the tap is dropped
        val opened = a.links().mapNotNull { it.performClick(); shadowOf(app).nextStartedActivity?.dataString }
        // Both store links fall back to their web pages.
        assertEquals(web, opened)
    }

    @Test
    fun applyWithoutWatchRebuildsAndSendsNothing() {
        val a = start()
        val before = a.fields()
        // Turns Celsius off with no watch connected.
        a.switch(4).performClick()
        a.save()
        idle()
        assertEquals(str(R.string.error_not_connected), ShadowToast.getTextOfLatestToast())
        // Every field is a new view after the failed apply, so the screen was rebuilt from
        // storage.
        assertTrue("screen not rebuilt", a.fields().none { it in before })
        // The toggle was discarded: storage and the rebuilt switch both still show Celsius on.
        assertTrue("Celsius was stored", prefs.useCelsius && a.switch(4).isChecked)
    }

    @Test
    fun freeInstallRefusesFitSwitchAndWidgetChoice() {
        val a = start()
        val flows = a.flows()
        val fit = a.switch(0)
        fit.performClick()
        idle()
        // A free install flips the Fit switch back off and starts no consent screen.
        assertFalse("Fit switch did not revert", fit.isChecked)
        assertNull(shadowOf(a).nextStartedActivityForResult)
        assertEquals(listOf(USER_CANCELED), flows) // one flow: the revert does not loop
        val widget = a.all<SpinnerField>()[0]
        // The popup menu is private and read by reflection, so the field name "menu" must match
        // SpinnerField.
        val menu = SpinnerField::class.java.getDeclaredField("menu").apply { isAccessible = true }.get(widget) as PopupMenu
        menu.menu.performIdentifierAction(2, 0) // "Steps"
        assertEquals(str(R.string.this_is_pro_version_feature), ShadowToast.getTextOfLatestToast())
        // The choice is refused: battery_wear stays selected and the steps label never appears.
        assertEquals("battery_wear", widget.getSelected().first)
        assertFalse(str(R.string.mini_widget_steps) in texts(widget))
    }
}
