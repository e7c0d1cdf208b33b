// Stand-in for Google Play services' PendingResult: the result is worked out and handed to the
// callback later on the main looper, as the Play services app answers.
package com.google.android.gms.common.api

import android.os.Handler
import android.os.Looper

class PendingResult<R : Result>(private val answer: () -> R) {
    fun setResultCallback(callback: ResultCallback<R>) {
        Handler(Looper.getMainLooper()).post { callback.onResult(answer()) }
    }
}
