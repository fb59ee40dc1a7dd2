/*
 * Defines three fixed OAuth kinds with no fields or behavior.
 */
package com.welvavex.kmp.oauth

enum class OAuthType {
    ARCGIS,
    TID,
    CONSTRUCT
}
