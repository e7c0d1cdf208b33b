/*
 * Binds to a single WatchFace and reads or writes its mCurrentWeatherInfo through the generic
 * Kotlin property-reference interface. It reports the field's name, its JVM getter signature and
 * its owning class for reflection.
 */
package com.miletia.indigo

import com.ftoslab.openweatherretrieverz.CurrentWeatherInfo
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OnConnectedCurrentInfoProperty(face: WatchFace)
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
        // The owner is the WatchFace class itself, looked up or created through Reflection, not
        // the receiver instance.
        return Reflection.getOrCreateKotlinClass(WatchFace::class.java)
    }

    public override fun set(value: Any?) {
        (this.receiver as WatchFace).mCurrentWeatherInfo = value as CurrentWeatherInfo?
    }
}
