package com.welvavex.examples.permissions

import com.welvavex.kmp.permissions.DeniedAlwaysException
import com.welvavex.kmp.permissions.DeniedException
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionsController
import kotlinx.coroutines.runBlocking

/**
 * What a host screen does before it records a voice memo: ask for the microphone, then act on the
 * answer. On desktop the controller grants it.
 */
fun main() = runBlocking {
    val controller = PermissionsController()
    println("Microphone before asking: ${controller.getPermissionState(Permission.RECORD_AUDIO)}")
    try {
        controller.providePermission(Permission.RECORD_AUDIO)
        println("Microphone granted: ${controller.isPermissionGranted(Permission.RECORD_AUDIO)}")
    } catch (always: DeniedAlwaysException) {
        println("Microphone refused for good; opening the settings")
        controller.openAppSettings()
    } catch (denied: DeniedException) {
        println("Microphone refused this time")
    }
    println("Microphone after asking: ${controller.getPermissionState(Permission.RECORD_AUDIO)}")
}
