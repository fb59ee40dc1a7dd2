/*
 * Describes a platform by two strings, a name and a tag.
 */
package com.welvavex.kmp.compose

interface Platform {
    val name: String
    val tag: String
}
