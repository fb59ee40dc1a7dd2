/*
 * Lists the three button styles a caller can choose between.
 */
package com.welvavex.kmp.compose.modus

enum class ButtonType { STANDARD, PILL, ROUNDED }
