package com.welvavex.kmp.compose

import com.esri.arcgisruntime.mapping.view.MapView
import javafx.application.Platform
import javafx.concurrent.Worker
import javafx.embed.swing.JFXPanel
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javafx.scene.web.WebView
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * The desktop program's own [DesktopKmpUtilInterface]: a JavaFX web view and the ArcGIS map view, each inside a
 * Swing [JFXPanel] that Compose shows through a SwingPanel.
 */
class DesktopKmpUtil : DesktopKmpUtilInterface {

    override fun launchWebView(authorizeUrl: String, completion: (String) -> Unit): JComponent {
        val panel = JFXPanel()
        Platform.runLater {
            val webView = WebView()
            // Each page that finishes loading reports where it ended, e.g. the redirect that carries the code.
            webView.engine.loadWorker.stateProperty().addListener { _, _, state ->
                if (state == Worker.State.SUCCEEDED) {
                    val location = webView.engine.location
                    SwingUtilities.invokeLater { completion(location) }
                }
            }
            webView.engine.load(authorizeUrl)
            panel.scene = Scene(StackPane(webView))
        }
        return panel
    }

    override fun launchMapView(callback: (JComponent, Node) -> Unit) {
        val panel = JFXPanel()
        Platform.runLater {
            val mapView = MapView()
            panel.scene = Scene(StackPane(mapView))
            SwingUtilities.invokeLater { callback(panel, mapView) }
        }
    }
}
