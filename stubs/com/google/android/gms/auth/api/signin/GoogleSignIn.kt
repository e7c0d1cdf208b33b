// Stand-in for Google Play services' GoogleSignIn: the Google account sign-in and consent service.
// requestPermissions starts the consent screen (an implicit intent) for a result, so the host's
// answer reaches the caller's onActivityResult; from then on the process has a signed-in account.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions

class GoogleSignInAccount(val id: String, val email: String?)

object GoogleSignIn {
    const val CONSENT_ACTION = "com.google.android.gms.auth.CONSENT"

    private var signedIn: GoogleSignInAccount? = null

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = signedIn

    /** The signed-in account, or a device-local account standing for one granted [options]. */
    @JvmStatic
    fun getAccountForExtension(context: Context, options: FitnessOptions): GoogleSignInAccount =
        signedIn ?: GoogleSignInAccount("<<default account>>", null)

    /** The signed-in account holds each permission it was asked for. */
    @JvmStatic
    fun hasPermissions(account: GoogleSignInAccount?, options: FitnessOptions) = account != null && account == signedIn

    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int, account: GoogleSignInAccount?, options: FitnessOptions) =
        askConsent(activity, requestCode, account)

    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int, account: GoogleSignInAccount?, vararg scopes: Scope) =
        askConsent(activity, requestCode, account)

    private fun askConsent(activity: Activity, requestCode: Int, account: GoogleSignInAccount?) {
        activity.startActivityForResult(Intent(CONSENT_ACTION), requestCode)
        signedIn = account ?: signedIn ?: GoogleSignInAccount("local-user", "user@localhost")
    }
}
