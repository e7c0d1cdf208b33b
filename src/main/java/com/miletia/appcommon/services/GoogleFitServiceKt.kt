@file:JvmName("GoogleFitServiceKt")

package com.miletia.appcommon.services

import com.google.android.gms.common.api.GoogleApiClient

/**
 * Shared log tag for the Fit service and its helpers.
 */
internal const val TAG = "IndigoService Fit"
internal lateinit var fitClient: GoogleApiClient

/**
 * Fixed id for the foreground notification; reusing it updates the same notification.
 */
internal const val FOREGROUND_ID = 1339
