/*
 * Persists one boolean, whether the welcome has been done, in a private SharedPreferences file
 * that newInstance opens by name.
 */
package com.miletia.common.utils

import android.content.Context
import android.content.SharedPreferences

class AssistantPreferences(private val preferences: SharedPreferences) {

    val WELCOME = "KEY_WELCOME"

    companion object {
        fun newInstance(context: Context): AssistantPreferences {
            val sharedPreferences = context.getSharedPreferences("AssistantPref", Context.MODE_PRIVATE)
            return AssistantPreferences(sharedPreferences)
        }
    }

    /**
     * Reads false until it is first set; the setter saves through apply, which does not wait for
     * the write to finish.
     */
    var didWelcome: Boolean
        get() = preferences.getBoolean(WELCOME, false)
        set(enable) = preferences.edit().putBoolean(WELCOME, enable).apply()
}
