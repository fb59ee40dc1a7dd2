/*
 * A process-wide, replaceable keyboard delegate; by default its hide does nothing.
 */
package com.welvavex.kmp.compose

object KeyboardDelegateHolder {
    var delegate: NoOpKeyboardDelegate = NoOpKeyboardDelegate()
}
