// Stand-in for Google Fit's DataSet, DataPoint, Field and Value: the answer of a history read.
package com.google.android.gms.fitness.data

class DataSet(val dataPoints: List<DataPoint>) {
    val isEmpty: Boolean
        get() = dataPoints.isEmpty()
}

class DataPoint(private val values: Map<Field, Value>) {
    fun getValue(field: Field): Value =
        values[field] ?: throw IllegalArgumentException("no field ${field.name} in this data point")
}

class Field private constructor(val name: String) {
    companion object {
        @JvmField val FIELD_STEPS = Field("steps")
        @JvmField val FIELD_AVERAGE = Field("average")
    }
}

class Value(private val number: Number) {
    fun asInt(): Int = number.toInt()
    fun asFloat(): Float = number.toFloat()
}
