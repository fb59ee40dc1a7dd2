/*
 * Converts loosely typed or nullable values into Boolean, Double, Float, Int, Long or List
 * results, either as null when no value can be read or as a zero, false or empty default. The Any?
 * overloads branch on the runtime type and hand off to the typed overloads, and the String
 * overloads parse through the Kotlin toXOrNull functions. It also builds a comparator that orders
 * items by a selected Long ID.
 */
package com.welvavex.kmp.util

class ValueUtils {
    companion object {
        fun getBooleanOrDefault(value: Boolean?): Boolean = value ?: false
        fun getBooleanOrNull(value: Boolean?): Boolean? = value
        /**
         * Only a Boolean, a Short or a String gives a value: a Short is true when it is non-zero,
         * and a String goes through the strict parser, so only "true" or "false" succeed.
         */
        fun getBooleanOrNull(value: Any?): Boolean? = when (value) {
            is Boolean -> value
            // Boolean was matched above, so only null reaches this branch and the result is null.
            null, is Boolean? -> value as Boolean?
            is Short -> value.toShort() != 0.toShort()
            is Short -> value.toShort() != 0.toShort()
            is String -> getBooleanOrNull(value)
            is String -> getBooleanOrNull(value)
            else -> null
        }

        fun getBooleanOrNull(value: String?): Boolean? = value?.toBooleanStrictOrNull()

        /**
         * Only a Double is kept, and NaN passes through unchanged; every other type, a String
         * included, gives 0.0.
         */
        fun getDoubleOrDefault(value: Any?): Double = when (value) {
            is Double -> getDoubleOrDefault(value)
            null, is Double? -> getDoubleOrDefault(value as Double?)
            else -> 0.0
        }

        fun getDoubleOrDefault(value: Double?): Double = value ?: 0.0

        fun getDoubleOrDefault(value: String?): Double = getDoubleOrNull(value) ?: 0.0

        /**
         * NaN becomes null here, whereas getDoubleOrDefault(Double?) leaves NaN as it is.
         */
        fun getDoubleOrNull(value: Double?): Double? = value?.takeUnless { it.isNaN() }

        fun getDoubleOrNull(value: Any?): Double? = when (value) {
            is Double -> getDoubleOrNull(value)
            null, is Double? -> getDoubleOrNull(value as Double?)
            is String -> getDoubleOrNull(value)
            is String -> getDoubleOrNull(value)
            else -> null
        }

        /**
         * A non-numeric string gives null, as does a null string.
         */
        fun getDoubleOrNull(value: String?): Double? = value?.toDoubleOrNull()
        /**
         * Null and NaN both give 0.0f.
         */
        fun getFloatOrDefault(value: Float?): Float {
            var ret = 0.0f
            if (value != null && !value.isNaN()) {
                ret = value
            }
            return ret
        }
        fun getFloatOrDefault(value: Int?): Float {
            var ret = 0.0f
            if (value != null) {
                ret = value.toFloat()
            }
            return ret
        }

        fun <T> isNullOrEmpty(value: List<T>?): Boolean = when {
            value.isNullOrEmpty() -> true
            else -> false
        }

        /**
         * Only an Int is kept; a Long, Short or String gives 0.
         */
        fun getIntOrDefault(value: Any?): Int = when (value) {
            is Int -> getIntOrDefault(value)
            null, is Int? -> getIntOrDefault(value as Int?)
            else -> 0
        }

        fun getIntOrDefault(value: Int?): Int = value ?: 0
        /**
         * A Long outside the Int range keeps only its low 32 bits, so 4294967297L gives 1.
         */
        fun getIntOrDefault(value: Long?): Int = getLongOrDefault(value).toInt()
        fun getIntOrDefault(value: String?): Int = getIntOrNull(value) ?: 0
        /**
         * A Long is narrowed with toInt and can wrap, a Short is widened, and a String is parsed;
         * other types give null.
         */
        fun getIntOrNull(value: Any?): Int? = when (value) {
            is Int -> value
            null, is Int? -> value as Int?
            is Long -> value.toInt()
            is Long -> value.toInt()
            is Short -> value.toInt()
            is Short -> value.toInt()
            is String -> getIntOrNull(value)
            is String -> getIntOrNull(value)
            else -> null
        }


        /**
         * A non-numeric string or one outside the Int range gives null.
         */
        fun getIntOrNull(value: String?): Int? = value?.toIntOrNull()
        /**
         * A non-empty list is returned as the same instance, not a copy.
         */
        fun <T> getListOrEmpty(value: List<T>?): List<T> = when {
            value.isNullOrEmpty() -> emptyList()
            else -> value
        }
        /**
         * Only a Long is kept; an Int, String or other type gives 0.
         */
        fun getLongOrDefault(value: Any?): Long = when (value) {
            is Long -> value
            null, is Long? -> getLongOrDefault(value as Long?)
            else -> 0
        }

        fun getLongOrDefault(value: Int?): Long = value?.toLong() ?: 0

        fun getLongOrDefault(value: Long?): Long = value ?: 0

        /**
         * Null and a non-numeric string give 0.
         */
        fun getLongOrDefault(value: String?): Long = getLongOrNull(value) ?: 0

        /**
         * An Int is widened, a Long is kept and a String is parsed; a Short or other type gives
         * null.
         */
        fun getLongOrNull(value: Any?): Long? = when (value) {
            is Int -> value.toLong()
            null, is Int? -> (value as Int?)?.toLong()
            is Long -> value.toLong()
            is Long -> value.toLong()
            is String -> getLongOrNull(value)
            is String -> getLongOrNull(value)
            else -> null
        }

        fun getLongOrNull(value: String?): Long? = value?.toLongOrNull()
        /**
         * Comparator that puts negative IDs first, ordered ascending, followed by the
         * remaining IDs (a null ID counts as 0) ordered from largest to smallest.
         */
        fun <T> mostRecentIdFirstComparator(idSelector: (T) -> Long?): Comparator<T> {
            // First key: a negative ID maps to 0 and anything else, null included, maps to 1, so
            // every negative ID sorts ahead of the rest.
            val comparator = object : Comparator<T> {
                override fun compare(a: T, b: T): Int {
                    return compareValues(
                        if (idSelector(a)?.let { it < 0 } == true) 0 else 1,
                        if (idSelector(b)?.let { it < 0 } == true) 0 else 1
                    )
                }
            }

            return object : Comparator<T> {
                override fun compare(a: T, b: T): Int {
                    val previousCompare = comparator.compare(a, b)
                    // The rule below is reached only when both IDs fall in the same group.
                    if (previousCompare != 0) return previousCompare

                    val idA = idSelector(a) ?: 0L
                    val idB = idSelector(b) ?: 0L

                    // For example, IDs [5, -2, null, -7, 3] sort to [-7, -2, 5, 3, null], with
                    // null compared as 0.
                    return if (idA < 0 && idB < 0) idA.compareTo(idB) else idB.compareTo(idA)
                }
            }
        }
    }
}
