/*
 * Classifies the host OS by a lowercase prefix or substring of os.name; an unset property reads as
 * empty, so every check then returns false.
 */
package com.almefen.flow.core.data.utils

/** The operating system the JVM reports. */
object PlatformUtils {
    fun current(): String = System.getProperty("os.name").orEmpty()

    fun isMacOS(): Boolean = current().lowercase().let { it.startsWith("mac") || it.startsWith("darwin") }

    fun isWindows(): Boolean = current().lowercase().startsWith("windows")

    fun isLinux(): Boolean = current().lowercase().contains("linux")
}
