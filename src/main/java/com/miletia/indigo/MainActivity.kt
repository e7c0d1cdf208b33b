/*
 * Hosts the phone-side settings screen for a watch face and pushes the chosen settings to
 * connected wearables as JSON messages. onCreate builds the settings views from WearPreferences
 * and starts billing, and onResume builds and connects a fresh GoogleApiClient whose onConnected
 * callback records the connected nodes. Billing results set the stored pro flag and send it to the
 * watch, and they switch the last launch row between buying and rating. Saving copies every field
 * into WearPreferences, then into a PrefConfig sent on the "/meal" path to each recorded node.
 * Saving is refused until a nearby node has been seen.
 */
package com.miletia.indigo

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.miletia.appcommon.BaseWatchApp
import com.miletia.appcommon.pro.CheckProVersionListener
import com.miletia.appcommon.ui.AppButton
import com.miletia.appcommon.ui.AppTextView
import com.miletia.appcommon.ui.LabelField
import com.miletia.appcommon.ui.LaunchField
import com.miletia.appcommon.ui.SeparatorField
import com.miletia.appcommon.ui.SpinnerField
import com.miletia.appcommon.ui.SwitcherField
import com.miletia.appcommon.ui.ThemeChooseField
import com.miletia.common.utils.WearPreferences
import com.miletia.share.PrefConfig
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson

class MainActivity : AppCompatActivity(),
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
    MessageApi.MessageListener,
    CapabilityClient.OnCapabilityChangedListener, CheckProVersionListener, PurchasesUpdatedListener {

    /**
     * Holds the last dialog built by showWhatIsFreeDialog so its button listener can dismiss it;
     * null until the first dialog is created.
     */
    private var dialog: AlertDialog? = null
    private lateinit var themeChooseField: ThemeChooseField

    /**
     * Internal so the billing callbacks and other code in the module can reach it;
     * showNeedProVersion checks isInitialized before using it.
     */
    internal lateinit var billingClient: BillingClient
    /**
     * Replaced on every onResume by wearManager, so each resume connects a new client and each
     * onPause disconnects the current one.
     */
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * Filled by the node lookup in onConnected; stays null until that callback arrives, so sendPro
     * and save send nothing before then.
     */
    private var connectedNode: List<Node>? = null
    /**
     * Becomes true only when at least one connected node reports isNearby; save refuses to apply
     * settings while it is false.
     */
    private var mWearableConnected: Boolean = false
    private lateinit var mWidgetField: SpinnerField
    private lateinit var connectFitField: SwitcherField
    private lateinit var showBatteryField: SwitcherField
    private lateinit var showDateField: SwitcherField
    private lateinit var useCelsiusField: SwitcherField
    private lateinit var useMeterPerSecField: SwitcherField
    private lateinit var useRedIconsField: SwitcherField
    private lateinit var weatherRefreshField: SpinnerField
    private lateinit var interestWeatherForecast: SwitcherField
    private lateinit var interestWeatherDetails: SwitcherField
    private lateinit var interestDateDetails: SwitcherField
    private lateinit var interestBatteryInformation: SwitcherField
    private lateinit var interestSays: SwitcherField
    private lateinit var smoothField: SpinnerField
    private lateinit var ourFacebookPageField: LaunchField
    private var isConnectedToFit = false
    /**
     * Used for both permission requests in connectToGoogleFit, so onActivityResult handles either
     * result through this one code.
     */
    private val REQUEST_OAUTH_REQUEST_CODE = 1010
    /**
     * Local copy of the settings; setupUI reads it to fill the fields and save writes it before
     * building the outgoing PrefConfig.
     */
    internal lateinit var watchPref: WearPreferences
    /**
     * Internal and kept as a field because its label and action are swapped after a purchase: it
     * offers the purchase when not pro and the rating page when pro.
     */
    internal lateinit var rateUsField: LaunchField

    /**
     * Set only by onCapabilityChanged to the nodes listed in the latest CapabilityInfo.
     */
    private var mWearNodesWithApp: Set<Node>? = null
    /**
     * Set only by findAllWearDevices when its node query succeeds.
     */
    private var mAllConnectedNodes: List<Node>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Must be created before setupUI, which reads every initial field value from it.
        watchPref = WearPreferences.newInstance(this)


        val saveButton = findViewById<AppButton>(R.id.save_button)
        // Registers the activity as the click listener, so a tap reaches onClick and then save.
        saveButton.setup("apply to watch", this)
        val mainContainer = findViewById<LinearLayout>(R.id.main_container)

        setupUI(mainContainer)

        // The billing setup callback calls sendPro, which relies on googleApiClient having been
        // assigned in onResume.
        connectBilling()

    }

    override fun onResume() {
        super.onResume()
        // Reconnecting here pairs with the disconnect in onPause, so the client is only connected
        // while the screen is in the foreground.
        wearManager()
    }

    override fun onPause() {
        super.onPause()
        googleApiClient.disconnect()

    }

    private fun wearManager() {
        // Init google API Client
        googleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Wearable.API)
            .build()

        // Connection is asynchronous; node ids become available only once onConnected's result
        // callback runs.
        googleApiClient.connect()

        BaseWatchApp.startServiceAlarm(this)
    }

    /**
     * Receives results of purchase flows started by showNeedProVersion. The stored pro flag
     * changes only when the response is OK and the list is non-null. It is then true only if some
     * purchase has the sku "pro", so an OK update listing only other skus stores false. For
     * example, a list holding one "pro" purchase stores true and sends it to the watch.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {

        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            var isProVersion = false
            for (purchase in purchases) {
                val sku = purchase.sku

                when (sku) {


                    "pro" -> {
                        isProVersion = true
                        Handler(Looper.getMainLooper()).post {
                            if (watchPref.isProVersion) {
                                rateUsField.setup(getString(R.string.rate_us), getString(R.string.rate_us_summary), View.OnClickListener {
                                    launchRate()
                                })
                                // The inner condition always picks the pro label here, because
                                // this block only runs after the outer check passed.
                                findViewById<AppTextView>(R.id.pro_or_free_tv).text =
                                        if (watchPref.isProVersion) getString(R.string.pro) else getString(R.string.free)
                            }

                        }

                    }
                }

            }
            watchPref.isProVersion = isProVersion
            sendPro()
        }
    }

    /**
     * Sends only the pro flag: a new PrefConfig gets isPro and nothing else, unlike save, which
     * fills every field and sets updateSettings. The same JSON string is built again for each
     * node.
     */
    internal fun sendPro() {

        val gson = Gson()
        val prefConfig = PrefConfig()
        prefConfig.isPro = watchPref.isProVersion
        // Registers this activity for incoming messages on every call; onDestroy removes it.
        Wearable.MessageApi.addListener(googleApiClient, this)

        if (connectedNode != null) {
            for (node in connectedNode!!) {
                val json = gson.toJson(prefConfig)
                Wearable.MessageApi.sendMessage(googleApiClient, node.id, "/meal", json.toByteArray())
            }
        }
    }

    /**
     * Lets the custom fields given this activity through setCheckProVersion query the stored pro
     * flag.
     */
    override fun isProVersion(): Boolean {
        return watchPref.isProVersion
    }

    /**
     * Does nothing until billing has been built in connectBilling. Otherwise it optionally shows a
     * toast, then opens the purchase flow for the in-app sku "pro", whose result comes back
     * through onPurchasesUpdated.
     */
    override fun showNeedProVersion(showToast: Boolean) {
        if (this::billingClient.isInitialized) {
            if (showToast) {
                Toast.makeText(this, getString(R.string.this_is_pro_version_feature), Toast.LENGTH_LONG).show()
            }

            val flowParams = BillingFlowParams.newBuilder()
                .setSku("pro")
                .setType(BillingClient.SkuType.INAPP)
                .build()

            billingClient.launchBillingFlow(this, flowParams)
        }
    }

    private fun connectBilling() {
        // The activity is the purchases listener, so completed flows reach onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.

                    val purReq = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    // Rebuilt from the owned purchases on every successful setup, so a purchase
                    // that is no longer listed resets the stored flag to false.
                    var isProVersion = false
                    for (purchase in purReq.purchasesList) {
                        when (purchase.sku) {

                            "pro" -> isProVersion = true
                        }

                    }

                    watchPref.isProVersion = isProVersion
                    // Pushes the flag to any nodes already recorded; if onConnected has not
                    // delivered nodes yet, nothing is sent.
                    sendPro()
                    findViewById<AppTextView>(R.id.pro_or_free_tv).text =
                            if (watchPref.isProVersion) getString(R.string.pro) else getString(R.string.free)

                    // Users without the pro purchase see the free-version dialog each time billing
                    // setup succeeds, which means on each onCreate.
                    if (watchPref.isProVersion == false) {
                        Handler(Looper.getMainLooper()).post { showWhatIsFreeDialog() }
                    }


                }

            }

            // No reconnection is attempted; the client stays disconnected until the activity is
            // created again.
            override fun onBillingServiceDisconnected() {
            }
        })
    }


    /**
     * Both buttons share one listener. Each button first dismisses the stored dialog. The negative
     * button, labelled as the purchase action, then starts the purchase flow without the toast,
     * and the positive button only closes the dialog.
     */
    internal fun showWhatIsFreeDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.what_is_free_title))
        builder.setMessage(getString(R.string.what_is_free_summary))
        val dialogClickListener = DialogInterface.OnClickListener { di, pos ->
            if (dialog != null) {
                dialog!!.dismiss()
            }
            when (pos) {

                AlertDialog.BUTTON_NEGATIVE -> showNeedProVersion(false)

            }
        }

        builder.setPositiveButton(getString(R.string.ok), dialogClickListener)
        builder.setNegativeButton(getString(R.string.purchase), dialogClickListener)
        dialog = builder.create()
        // Any exception thrown while showing is ignored, so in that case the dialog simply does
        // not appear.
        try {
            if (dialog != null) {
                dialog!!.show()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Builds every settings row from WearPreferences in a fixed order. Rows that receive this
     * activity through setCheckProVersion can consult isProVersion and showNeedProVersion. The
     * seconds indicator, Celsius and meter rows do not receive it.
     */
    private fun setupUI(mainContainer: LinearLayout) {
        // Clearing first lets save call this again to reset the screen without duplicating rows.
        mainContainer.removeAllViews()

        themeChooseField = ThemeChooseField(this)
        themeChooseField.setup(watchPref.theme)
        themeChooseField.setCheckProVersion(this)

        mainContainer.addView(themeChooseField)
        addSeparator(mainContainer)

        connectFitField = SwitcherField(this)
        connectFitField.setup(getString(R.string.connect_google_fit), getString(R.string.connect_google_fit_summary), watchPref.googleFitConnected)
        connectFitField.setCheckProVersion(this)
        connectFitField.addListner(object : SwitcherField.SwitcherFieldListener {
            override fun onChanged(enableSwitch: Boolean) {
                // Only turning the switch on asks for Fit permissions; turning it off just changes
                // the value that save will store.
                if (enableSwitch) {
                    connectToGoogleFit()
                }

            }
        })
        mainContainer.addView(connectFitField)
        addSeparator(mainContainer)

        mWidgetField = SpinnerField(this)
        val widgets = createMiniWidgetList()
        var i = 0
        for (f in widgets) {
            if (f.first == watchPref.homeWidget) {
                break
            }
            i++
        }
        if (i >= widgets.size)
            i = 0
        mWidgetField.setup(
            getString(R.string.widget),
            getString(R.string.widget_summary),
            widgets,
            i,
            false
        )
        mWidgetField.setCheckProVersion(this)
        mainContainer.addView(mWidgetField)
        addSeparator(mainContainer)

        useRedIconsField = SwitcherField(this)
        useRedIconsField.setup(getString(R.string.use_red_icons), getString(R.string.use_red_icons_summary), watchPref.useRedIcons)
        useRedIconsField.setCheckProVersion(this)
        mainContainer.addView(useRedIconsField)
        addSeparator(mainContainer)


        smoothField = SpinnerField(this)
        // The keys "0", "1" and "2" equal their positions, so the stored secondsIndicator is
        // passed directly as the selected index, and save converts the selected key back with
        // toInt.
        val aFields = ArrayList<Pair<String, String>>()
        aFields.add(Pair("0", getString(R.string.seconds_indicator__smooth)))
        aFields.add(Pair("1", getString(R.string.seconds_indicator__normal)))
        aFields.add(Pair("2", getString(R.string.seconds_indicator__none)))

        smoothField.setup(
            getString(R.string.seconds_indicator),
            null,
            aFields,
            watchPref.secondsIndicator,
            false
        )

        mainContainer.addView(smoothField)

        addSeparator(mainContainer)

        weatherRefreshField = SpinnerField(this)
        val items = ArrayList<Pair<String, String>>()

        // Keys are refresh intervals in milliseconds, for example 600000 ms = 10 minutes and
        // 10800000 ms = 3 hours; save stores the selected key with toLong.
        items.add(Pair("600000", getString(R.string.weather_10_min)))
        items.add(Pair("1800000", getString(R.string.weather_30_min)))
        items.add(Pair("3600000", getString(R.string.weather_1_h)))
        items.add(Pair("10800000", getString(R.string.weather_3_h)))

        // Reuses i from the widget search. A stored time of 1800000 selects index 1, and any value
        // not listed falls back to index 0.
        i = 0
        for (f in items) {
            if (f.first.toLong() == watchPref.weatherRefreshTime)
                break
            i++
        }
        if (i >= items.size) {
            i = 0
        }
        weatherRefreshField.setup(
            getString(R.string.weather_refresh),
            getString(R.string.weather_refresh_summary),
            items,
            i,
            false
        )
        weatherRefreshField.setCheckProVersion(this)
        mainContainer.addView(weatherRefreshField)
        addSeparator(mainContainer)


        showDateField = SwitcherField(this)
        showDateField.setup(getString(R.string.show_date), getString(R.string.show_date_summary), watchPref.showDate)
        showDateField.setCheckProVersion(this)
        mainContainer.addView(showDateField)
        addSeparator(mainContainer)

        showBatteryField = SwitcherField(this)
        showBatteryField.setup(getString(R.string.show_battery), getString(R.string.show_battery_summary), watchPref.showBattery)
        showBatteryField.setCheckProVersion(this)
        mainContainer.addView(showBatteryField)
        addSeparator(mainContainer)

        useCelsiusField = SwitcherField(this)
        useCelsiusField.setup(getString(R.string.use_celsius), getString(R.string.use_celsius_summary), watchPref.useCelsius)
        mainContainer.addView(useCelsiusField)
        addSeparator(mainContainer)

        useMeterPerSecField = SwitcherField(this)
        useMeterPerSecField.setup(getString(R.string.use_meter), getString(R.string.use_meter_summary), watchPref.useMeter)
        mainContainer.addView(useMeterPerSecField)
        addSeparator(mainContainer)

        val assistantLabel = LabelField(this)
        assistantLabel.setup(getString(R.string.assistent_label))
        mainContainer.addView(assistantLabel)

        interestWeatherDetails = SwitcherField(this)
        interestWeatherDetails.setup(
            getString(R.string.interest_weather_details),
            getString(R.string.interest_weather_details_summary),
            watchPref.interestWeatherDetails
        )
        interestWeatherDetails.setCheckProVersion(this)
        mainContainer.addView(interestWeatherDetails)
        addSeparator(mainContainer)



        interestWeatherForecast = SwitcherField(this)
        interestWeatherForecast.setup(
            getString(R.string.interest_weather_forecast),
            getString(R.string.interest_weather_forecast_summary),
            watchPref.interestWeatherForecast
        )
        interestWeatherForecast.setCheckProVersion(this)
        mainContainer.addView(interestWeatherForecast)
        addSeparator(mainContainer)

        interestDateDetails = SwitcherField(this)
        interestDateDetails.setup(
            getString(R.string.interest_date_details),
            getString(R.string.interest_date_details_summary),
            watchPref.interestDateDetails
        )
        interestDateDetails.setCheckProVersion(this)
        mainContainer.addView(interestDateDetails)
        addSeparator(mainContainer)


        interestBatteryInformation = SwitcherField(this)
        interestBatteryInformation.setup(
            getString(R.string.interest_battery_info),
            getString(R.string.interest_battery_info_summary),
            watchPref.interestBattery
        )
        interestBatteryInformation.setCheckProVersion(this)
        mainContainer.addView(interestBatteryInformation)
        addSeparator(mainContainer)

        interestSays = SwitcherField(this)
        interestSays.setup(
            getString(R.string.interest_says),
            getString(R.string.interest_says_summary),
            watchPref.interestSays
        )
        interestSays.setCheckProVersion(this)
        mainContainer.addView(interestSays)
        addSeparator(mainContainer)

        val otherSettingsLabel = LabelField(this)
        otherSettingsLabel.setup(getString(R.string.other_settings))
        mainContainer.addView(otherSettingsLabel)


        ourFacebookPageField = LaunchField(this)

        ourFacebookPageField.setup(
            getString(R.string.follow_fb),
            getString(R.string.follow_fb_summary),
            View.OnClickListener { launchFacebook() })
        mainContainer.addView(ourFacebookPageField)
        addSeparator(mainContainer)

        val moreWatchFaces = LaunchField(this)
        moreWatchFaces.setup(
            getString(R.string.discover_more_watch_face),
            getString(R.string.discover_more_watch_face_summary),
            View.OnClickListener { launchPlayMileTia() })
        mainContainer.addView(moreWatchFaces)
        addSeparator(mainContainer)

        rateUsField = LaunchField(this)

        // Chooses the row's label and action from the flag at build time; onPurchasesUpdated can
        // later switch it to the rating action.
        if (watchPref.isProVersion == false) {
            rateUsField.setup(getString(R.string.buy_version), getString(R.string.buy_version_summary), View.OnClickListener {
                showNeedProVersion(false)
            })
        } else {
            rateUsField.setup(getString(R.string.rate_us), getString(R.string.rate_us_summary), View.OnClickListener {
                launchRate()
            })
        }
        mainContainer.addView(rateUsField)
    }

    /**
     * Tries the market scheme first and falls back to the web store page. If both fail, the
     * exception is ignored and nothing opens.
     */
    private fun launchPlayMileTia() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=696493257380557")))
        } catch (e: Exception) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Miletia")
                    )
                )
            } catch (e2: Exception) {
            }
        }
    }

    /**
     * The first element of each pair is the key stored in homeWidget and sent as the widget
     * setting; the second is the label shown.
     */
    private fun createMiniWidgetList(): ArrayList<Pair<String, String>> {
        val widgets = ArrayList<Pair<String, String>>()
        widgets.add(Pair("battery_wear", getString(R.string.mini_widget_wear_battery)))
        widgets.add(Pair("battery_phone", getString(R.string.mini_widget_phone)))
        widgets.add(Pair("step", getString(R.string.mini_widget_steps)))
        widgets.add(Pair("bpm", getString(R.string.mini_widget_bpm)))
        return widgets
    }


    /**
     * Only ActivityNotFoundException from the market link triggers the web fallback, and the
     * fallback call itself has no catch around it.
     */
    internal fun launchRate() {
        val appPackageName = packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }

    }

    /**
     * Any failure to start a viewer for the page is ignored.
     */
    private fun launchFacebook() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/facelabteam/")))
        } catch (e: Exception) {
        }

    }

    /**
     * Asks for the connected nodes and records them for sendPro and save. mWearableConnected is
     * reset and then ORed across the nodes, so it ends true if any node is nearby. An empty list
     * leaves it false.
     */
    override fun onConnected(extras: Bundle?) {

        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback {
            connectedNode = it.nodes
            mWearableConnected = false
            val nodes = it.nodes

            for (node in nodes) {
                mWearableConnected = mWearableConnected || node.isNearby

            }
        }

    }

    /**
     * Stores the nodes reported by the latest capability change, replacing any earlier set.
     */
    override fun onCapabilityChanged(capabilityInfo: CapabilityInfo) {
        mWearNodesWithApp = capabilityInfo.nodes


    }

    /**
     * Queries connected nodes through the task-based NodeClient; a failed task leaves the previous
     * value in place.
     */
    private fun findAllWearDevices() {
        val nodeListTask = Wearable.getNodeClient(this).connectedNodes
        nodeListTask.addOnCompleteListener {
            if (it.isSuccessful) {
                mAllConnectedNodes = it.result
            }
        }
    }


    override fun onConnectionSuspended(cause: Int) {

    }


    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    /**
     * Requests read access to cumulative steps, step deltas and heart rate. If the last signed-in
     * account lacks those permissions, it requests these options. Otherwise it requests the
     * activity-read scope. Both paths use the same request code, so either result reaches
     * onActivityResult.
     */
    private fun connectToGoogleFit() {

        val fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
            .build()

        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                this,
                REQUEST_OAUTH_REQUEST_CODE,
                account,
                fitnessOptions
            )
        } else {
            GoogleSignIn.requestPermissions(
                this,
                REQUEST_OAUTH_REQUEST_CODE,
                account,
                Fitness.SCOPE_ACTIVITY_READ
            )
        }
    }

    /**
     * Adds one separator view after a row; setupUI calls it between groups.
     */
    private fun addSeparator(mainContainer: LinearLayout) {
        mainContainer.addView(SeparatorField(this))
    }

    /**
     * Only a successful result for the Fit request code acts: it confirms with a toast, then
     * saves, which still requires a nearby wearable.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_OAUTH_REQUEST_CODE) {

                Toast.makeText(this, getString(R.string.fit_connect_ok), Toast.LENGTH_SHORT).show()
                save()


            }
        }
    }

    /**
     * The view argument is ignored, so any view that uses this listener triggers a save.
     */
    override fun onClick(p0: View?) {
        save()

    }

    /**
     * Applies in a fixed order: check for a nearby node, write every field into WearPreferences,
     * copy those values into a PrefConfig, then send the same JSON to each recorded node.
     */
    private fun save() {

        // Without a nearby node nothing is stored; the screen is rebuilt from saved preferences,
        // so unsaved changes are discarded.
        if (!mWearableConnected) {


            Toast.makeText(this, getString(R.string.error_not_connected), Toast.LENGTH_SHORT).show()
            val mainContainer = findViewById<LinearLayout>(R.id.main_container)
            setupUI(mainContainer)
            return

        }
        Toast.makeText(this, getString(R.string.wearface_apply_running), Toast.LENGTH_SHORT).show()

        // The selected key is "0", "1" or "2" and becomes the stored index.
        watchPref.secondsIndicator = smoothField.getSelected().first.toInt()
        watchPref.theme = themeChooseField.getChoosed()
        watchPref.homeWidget = mWidgetField.getSelected().first
        watchPref.useCelsius = useCelsiusField.isEnableSwitch()
        watchPref.weatherRefreshTime = weatherRefreshField.getSelected().first.toLong()
        watchPref.googleFitConnected = connectFitField.isEnableSwitch()
        watchPref.showDate = showDateField.isEnableSwitch()
        watchPref.interestWeatherForecast = interestWeatherForecast.isEnableSwitch()
        watchPref.interestBattery = interestBatteryInformation.isEnableSwitch()
        watchPref.interestSays = interestSays.isEnableSwitch()
        watchPref.interestDateDetails = interestDateDetails.isEnableSwitch()
        watchPref.interestWeatherDetails = interestWeatherDetails.isEnableSwitch()
        watchPref.useMeter = useMeterPerSecField.isEnableSwitch()
        watchPref.showBattery = showBatteryField.isEnableSwitch()
        watchPref.useRedIcons = useRedIconsField.isEnableSwitch()


        val gson = Gson()
        val prefConfig = PrefConfig()

        prefConfig.seconds = watchPref.secondsIndicator
        prefConfig.theme = watchPref.theme
        prefConfig.useCelsius = watchPref.useCelsius
        prefConfig.weatherRefresh = watchPref.weatherRefreshTime
        prefConfig.isConnectedFit = watchPref.googleFitConnected
        prefConfig.showDate = watchPref.showDate
        prefConfig.useMeter = watchPref.useMeter
        prefConfig.widget = watchPref.homeWidget
        prefConfig.interestBatteryInfo = watchPref.interestBattery
        prefConfig.interestDate = watchPref.interestDateDetails
        prefConfig.interestSays = watchPref.interestSays
        prefConfig.interestWeather = watchPref.interestWeatherDetails
        prefConfig.interestWeatherForecast = watchPref.interestWeatherForecast
        prefConfig.showBattery = watchPref.showBattery
        prefConfig.useRed = watchPref.useRedIcons
        prefConfig.isPro = watchPref.isProVersion
        // Set here but not in sendPro.
        prefConfig.updateSettings = true

        // Registered again on each save, as in sendPro; onDestroy removes it.
        Wearable.MessageApi.addListener(googleApiClient, this)

        if (connectedNode != null) {
            for (node in connectedNode!!) {
                val json = gson.toJson(prefConfig)
                Wearable.MessageApi.sendMessage(googleApiClient, node.id, "/meal", json.toByteArray())
            }
        }

    }

    /**
     * Incoming messages are accepted and ignored.
     */
    override fun onMessageReceived(p0: MessageEvent?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener added by sendPro and save, using the client most recently built
        // in onResume.
        Wearable.MessageApi.removeListener(googleApiClient, this)

    }
}
