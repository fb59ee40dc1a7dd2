/*
 * Device form classes that deviceType chooses from the window width.
 */
package com.welvavex.kmp.compose

enum class DeviceType { PHONE, TABLET, DESKTOP }
