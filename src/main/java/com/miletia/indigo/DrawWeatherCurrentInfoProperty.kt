/*
 * Exposes one WatchFace's mCurrentWeatherInfo as a bound, mutable Kotlin property reference: get
 * and set go straight to that face's field, while name, signature and owner describe it for
 * reflection.
 */
package com.miletia.indigo

import com.ftoslab.openweatherretrieverz.CurrentWeatherInfo
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class DrawWeatherCurrentInfoProperty(face: WatchFace)
    : MutablePropertyReference0(face) {
    override fun get(): Any? {
        return (this.receiver as WatchFace).mCurrentWeatherInfo
    }

    override val name: String
        get() = "mCurrentWeatherInfo"

    override fun getSignature(): String {
        return "getMCurrentWeatherInfo()Lcom/ftoslab/openweatherretrieverz/CurrentWeatherInfo;"
    }

    public override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(WatchFace::class.java)
    }

    /**
     * A non-null value that is not a CurrentWeatherInfo throws ClassCastException here, and null
     * is stored.
     */
    override fun set(value: Any?) {
        (this.receiver as WatchFace).mCurrentWeatherInfo = value as CurrentWeatherInfo?
    }
}
