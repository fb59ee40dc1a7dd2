package com.welvavex.kmp.compose

import io.ktor.http.encodeURLParameter

/**
 * Appends `paramName=paramValue` to a navigation route: after `?` for the first query parameter,
 * after `&` for the next ones. The value is added as its text, unencoded (callers encode values
 * that may hold `&`, `=` or `?`).
 * Example: "/domain-item".addQueryParamToRoutePath("isCreate", "true") -> "/domain-item?isCreate=true".
 */
fun <T> String.addQueryParamToRoutePath(paramName: String, paramValue: T): String {
    val separator = if (contains('?')) '&' else '?'
    return "$this$separator$paramName=$paramValue"
}

/**
 * The same as [String.addQueryParamToRoutePath], with the route as first argument (another JVM
 * name, as both compile to the same signature).
 */
@JvmName("addQueryParamToRoute")
fun <T> addQueryParamToRoutePath(route: String, paramName: String, paramValue: T): String =
    route.addQueryParamToRoutePath(paramName, paramValue)

/**
 * Like [String.addQueryParamToRoutePath], with the value percent-encoded first, for values (JSON,
 * free text) that may hold `&`, `=`, `?` or spaces.
 */
fun <T> String.encodeQueryParamAndAddToRoutePath(paramName: String, paramValue: T): String =
    addQueryParamToRoutePath(paramName, paramValue.toString().encodeURLParameter())

/**
 * The same as [String.encodeQueryParamAndAddToRoutePath], with the route as first argument.
 */
@JvmName("encodeQueryParamAndAddToRoute")
fun <T> encodeQueryParamAndAddToRoutePath(route: String, paramName: String, paramValue: T): String =
    route.encodeQueryParamAndAddToRoutePath(paramName, paramValue)
