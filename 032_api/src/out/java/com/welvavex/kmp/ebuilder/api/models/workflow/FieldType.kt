/*
 * Enumerates field kinds and converts them to and from names and numbers, where each number is the
 * constant's declaration position, so reordering the constants changes every code.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.FieldTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = FieldTypeSerializer::class)
enum class FieldType {
    STRING,
    TEXT,
    INTEGER,
    DECIMAL,
    SELECT,
    MULTI_SELECT,
    RADIO_LIST,
    CHECK,
    PROJECT,
    ACCOUNT_USER,
    ROLE_USER,
    ROLE_PROJECT_USER,
    PROJECT_USER,
    COMPANY,
    PROJECT_COMPANY,
    FILE,
    PROCESS_LOOKUP,
    DATE,
    DATETIME,
    TIME,
    DESCRIPTION,
    FOLDER,
    QIMLOCATION,
    CURRENCY,
    RICHTEXT,
    LINK;

    companion object {
        /**
         * Matches the exact, case-sensitive constant name: "TEXT" gives TEXT, while "text" gives
         * null.
         */
        fun fieldTypeFromString(string: String): FieldType? {
            return try {
                FieldType.valueOf(string)
            } catch(ex: IllegalArgumentException) {
                null
            }
        }

        /**
         * Scans by ordinal: 0 gives STRING, 25 gives LINK, and 26 or -1 give null.
         */
        fun fromInt(value: Int): FieldType? = try {
            FieldType.entries.first { it.ordinal == value }
        } catch (ex: NoSuchElementException) {
            null
        }
    }

    fun toInt(): Int {
        return this.ordinal
    }
}
