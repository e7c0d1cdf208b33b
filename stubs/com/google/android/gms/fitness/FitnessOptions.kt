// Stand-in for Google Fit's FitnessOptions: the data types and access an app asks the user for.
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.DataType

class FitnessOptions private constructor(val dataTypes: Map<DataType, Int>) {

    class Builder {
        private val dataTypes = LinkedHashMap<DataType, Int>()

        fun addDataType(dataType: DataType, access: Int) = apply { dataTypes[dataType] = access }

        fun build() = FitnessOptions(dataTypes)
    }

    companion object {
        const val ACCESS_READ = 0

        @JvmStatic
        fun builder() = Builder()
    }
}
