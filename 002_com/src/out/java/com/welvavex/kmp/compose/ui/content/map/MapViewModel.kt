package com.welvavex.kmp.compose.ui.content.map

fun getCacheFileUrl(fileUrl:String): String = if(fileUrl.startsWith("file://"))
{fileUrl.substring(7)} else {fileUrl}

/**
 * Repeats within items are also dropped.
 */
fun <T> MutableList<T>.addAllWithoutDuplicates(items: List<T>) {
    (items.subtract(this.toSet())).let {this.addAll(it)}
}

val RELATION_ANY_INTERACTION = "T********"
