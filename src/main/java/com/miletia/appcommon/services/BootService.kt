/*
 * Re-arms the repeating ServiceReceiver alarm on any broadcast it receives, without checking the
 * intent's action, and ignores IllegalStateException from scheduling.
 */
package com.miletia.appcommon.services

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.miletia.appcommon.BaseWatchApp

class BootService : BroadcastReceiver() {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, myIntent: Intent) {

        try {
            BaseWatchApp.startServiceAlarm(context)
        } catch (e: IllegalStateException) {
        }
    }
}
