/*
 * Null-tolerant conversions to String and a null-aware case-insensitive comparison, all as
 * companion functions, plus a word-casing extension on String. The Any? overloads check the
 * runtime type and forward to the typed overloads.
 */
package com.welvavex.kmp.util

import unnamed.toString

class StringUtils {
    companion object {
        /**
         * Null and unsupported types give an empty string, while a null Int? or Long? passed to
         * the typed overloads gives "0".
         */
        fun getStringOrDefault(value: Any?): String {
            return when (value) {
                null -> { getStringOrDefault("")}
                is String -> {getStringOrDefault(value)}
                is Int -> {getStringOrDefault(value as Int?)}
                is Long -> {getStringOrDefault(value as Long?)}
                else -> ""
            }
        }

        fun getStringOrDefault(value:Int?): String {
            return (value?.toString() ?: "0")
        }

        fun getStringOrDefault(value:Long?): String {
            return (value?.toString() ?: "0")
        }

        fun getStringOrDefault(str: String?): String {
            return (str ?: "")
        }

        fun getStringOrNull(value:Int?): String? {
            return (value?.toString())
        }

        fun getStringOrNull(value:Long?): String? {
            return (value?.toString())
        }

        /**
         * Only String instances pass through; an Int or Long statically typed as Any gives null
         * here.
         */
        fun getStringOrNull(str: Any?): String? {
            return when (str) {
                is String -> str
                null -> null
                else -> null
            }
        }

        fun toString(doubleVal: Double): String {
            return doubleVal.toString(6)
        }


        /**
         * Nulls sort after any string and equal each other; otherwise the comparison ignores case,
         * so "apple" against "Banana" is negative.
         */
        fun compareIgnoreCase(lhs: String?, rhs: String?): Int {
            return if (lhs == null && rhs == null) {
                0;
            } else if (lhs == null) {
                1
            } else if (rhs == null) {
                -1
            } else {
                lhs.compareTo(rhs, true);
            }
        }
    }
}

/**
 * Each word keeps only its first letter upper case; words split at blanks, '_' and '-' are joined
 * by one space, so "ALL_ACTIVITY_TYPES" gives "All Activity Types".
 */
fun String.toCamelCase(): String =
    split(' ', '_', '-').filter { it.isNotEmpty() }.joinToString(" ") { it.lowercase().replaceFirstChar(Char::uppercaseChar) }
