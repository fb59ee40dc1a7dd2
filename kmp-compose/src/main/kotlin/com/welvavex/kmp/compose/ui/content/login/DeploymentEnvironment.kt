/*
 * Two deployment environments; declaration order sets the ordinals, STANDARD 0 and GOVSEC 1.
 */
package com.welvavex.kmp.compose.ui.content.login

enum class DeploymentEnvironment {
    STANDARD,
    GOVSEC,
}
