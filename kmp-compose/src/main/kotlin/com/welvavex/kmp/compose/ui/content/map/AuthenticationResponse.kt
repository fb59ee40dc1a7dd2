/*
 * The body is empty, so both arguments are ignored.
 */
package com.welvavex.kmp.compose.ui.content.map

suspend fun authenticationResponse(response: String, success: Boolean) {
}
