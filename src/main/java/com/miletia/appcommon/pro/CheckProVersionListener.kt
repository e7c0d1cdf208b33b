/*
 * Contract for asking whether the pro version is active and for prompting for it, optionally with
 * a toast.
 */
package com.miletia.appcommon.pro

interface CheckProVersionListener {
    fun isProVersion():Boolean
    fun showNeedProVersion(showToast:Boolean)
}
