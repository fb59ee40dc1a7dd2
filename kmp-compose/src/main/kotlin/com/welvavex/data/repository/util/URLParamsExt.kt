/*
 * Lets a string encode or decode itself as a route parameter, through the top-level functions of
 * the same names.
 */
package com.welvavex.data.repository.util

/**
 * The call takes one argument, so it reaches the top-level function and not this extension again.
 */
fun String.encodeURLParam(): String = encodeURLParam(this)

fun String.decodeURLParam(): String = decodeURLParam(this)
