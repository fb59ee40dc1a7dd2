/*
 * Declares desktop hooks that open a web view or a map view and answer through callbacks.
 */
package com.welvavex.kmp.compose

import javafx.scene.Node

import javax.swing.JComponent

interface DesktopKmpUtilInterface {
    fun launchWebView(authorizeUrl: String, completion: (String) -> Unit): JComponent
    fun launchMapView(callback: (JComponent, Node) -> Unit)
}
