package com.welvavex.data.sync.cityworkssync.common

/** A sort of record lists that is not a column of the records ([columnName] is the key the sort settings use). */
data class CommonSortOption(val columnName: String)

/** Sorts every record list offers. */
object CommonSortOptions {
    /** By distance from the current position. */
    val distance = CommonSortOption("__distance")
}
