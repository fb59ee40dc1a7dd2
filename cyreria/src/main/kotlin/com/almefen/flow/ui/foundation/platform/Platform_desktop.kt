/*
 * Reports that this desktop build never runs on a mobile device.
 */
package com.almefen.flow.ui.foundation.platform

fun isMobileDevice(): Boolean {
    return false
}
