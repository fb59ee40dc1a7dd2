/*
 * Builds a hello string naming the platform from getPlatform.
 */
package com.welvavex.kmp.compose

class Greeting {
    private val platform = getPlatform()

    fun greet(): String {
        return "Hello, ${platform.name}!"
    }
}
