/*
 * Converts nullable or untyped values to Boolean, Double, Float, Int, Long or List. OrNull
 * overloads return null for missing or unparseable input, and OrDefault overloads substitute
 * false, zero or an empty list. The Any? overloads pick a typed overload by runtime type, so which
 * types they accept differs per target.
 */
package com.welvavex.kmp.util

class ValueUtils {
    companion object {
        fun getBooleanOrDefault(value: Boolean?): Boolean {
            return value ?: false
        }

        fun getBooleanOrNull(value: Boolean?): Boolean? {
            return value
        }

        fun getBooleanOrNull(value: String?): Boolean? {
            return value?.toBooleanStrictOrNull()
        }

        /**
         * Smart casts make the Boolean and String branches call the typed overloads, not this one.
         * A nonzero Short gives true, while an Int 1 falls to else and gives null. Strings are
         * parsed strictly, so only exact "true" or "false" convert.
         */
        fun getBooleanOrNull(value: Any?): Boolean? {
            return when (value) {
                is Boolean -> getBooleanOrNull(value)
                is Short -> value != 0.toShort()
                is String -> getBooleanOrNull(value)
                else -> null
            }
        }

        /**
         * Unlike getDoubleOrNull, a NaN passes through unchanged.
         */
        fun getDoubleOrDefault(value: Double?): Double {
            return value ?: 0.0
        }

        fun getDoubleOrDefault(value: String?): Double {
            return getDoubleOrNull(value) ?: 0.0
        }

        /**
         * Only a runtime Double converts, so a numeric String passed as Any gives 0.0.
         */
        fun getDoubleOrDefault(value: Any?): Double {
            return when (value) {
                is Double -> getDoubleOrDefault(value)
                else -> 0.0
            }
        }

        fun getDoubleOrNull(value: Double?): Double? {
            return if (value != null && !value.isNaN()) {
                value
            } else {
                null
            }
        }

        fun getDoubleOrNull(value: String?): Double? {
            return value?.toDoubleOrNull()
        }

        fun getDoubleOrNull(value: Any?): Double? {
            return when (value) {
                is Double -> getDoubleOrNull(value)
                is String -> getDoubleOrNull(value)
                else -> null
            }
        }

        /**
         * NaN is mapped to 0.0f, just like null.
         */
        fun getFloatOrDefault(value: Float?): Float {
            return if (value != null && !value.isNaN()) {
                value
            } else {
                0.0f
            }
        }

        fun getFloatOrDefault(value: Int?): Float {
            return value?.toFloat() ?: 0.0f
        }

        fun <T> isNullOrEmpty(value: List<T>?): Boolean {
            return value == null || value.isEmpty()
        }

        fun getIntOrDefault(value: Int?): Int {
            return value ?: 0
        }

        /**
         * toInt keeps the low 32 bits, so 4294967297L gives 1.
         */
        fun getIntOrDefault(value: Long?): Int {
            return getLongOrDefault(value).toInt()
        }

        fun getIntOrDefault(value: String?): Int {
            return getIntOrNull(value) ?: 0
        }

        /**
         * Only a runtime Int is accepted, so a Long gives 0 here while getIntOrNull(Any?) converts
         * it.
         */
        fun getIntOrDefault(value: Any?): Int {
            return when (value) {
                is Int -> getIntOrDefault(value)
                else -> 0
            }
        }

        fun getIntOrNull(value: String?): Int? {
            return value?.toIntOrNull()
        }

        fun getIntOrNull(value: Any?): Int? {
            return when (value) {
                is Int -> value
                is Long -> value.toInt()
                is Short -> value.toInt()
                is String -> getIntOrNull(value)
                else -> null
            }
        }

        /**
         * An empty input is replaced by a new empty list. The !! is reached only after
         * isNullOrEmpty has ruled out null.
         */
        fun <T> getListOrEmpty(value: List<T>?): List<T> {
            return if (isNullOrEmpty(value)) {
                listOf()
            } else {
                value!!
            }
        }

        fun getLongOrDefault(value: Int?): Long {
            return value?.toLong() ?: 0
        }

        fun getLongOrDefault(value: Long?): Long {
            return value ?: 0
        }

        fun getLongOrDefault(value: String?): Long {
            return value?.toLongOrNull() ?: 0
        }

        /**
         * as? Long does not widen other boxed numbers, so an Int 5 passed as Any gives 0.
         */
        fun getLongOrDefault(value: Any?): Long {
            return value as? Long ?: 0
        }

        fun getLongOrNull(value: String?): Long? {
            return value?.toLongOrNull()
        }

        fun getLongOrNull(value: Any?): Long? {
            return when (value) {
                is Long -> value
                is String -> getLongOrNull(value)
                else -> null
            }
        }
    }

}
