/*
 * Open base keyboard delegate whose hide does nothing unless overridden.
 */
package com.welvavex.kmp.compose

open class NoOpKeyboardDelegate() { open fun hide() {} }
