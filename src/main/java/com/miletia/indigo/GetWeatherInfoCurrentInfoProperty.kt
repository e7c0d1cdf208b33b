/*
 * Gives a bound, read-write Kotlin property reference to the mCurrentWeatherInfo field of the
 * WatchFace passed in. Its members match the other reference classes over that field, and only the
 * class name differs.
 */
package com.miletia.indigo

import com.ftoslab.openweatherretrieverz.CurrentWeatherInfo
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class GetWeatherInfoCurrentInfoProperty(face: WatchFace)
    : MutablePropertyReference0(face) {
    override fun get(): Any? {
        // The receiver is cast on each call, so this reads the field's current value on the face
        // given at construction, not a copy taken earlier.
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
     * The cast makes a wrongly typed non-null value fail before the field changes.
     */
    public override fun set(value: Any?) {
        (this.receiver as WatchFace).mCurrentWeatherInfo = value as CurrentWeatherInfo?
    }
}
