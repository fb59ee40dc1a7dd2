// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): receives the mouse and key events of a map view.
package com.esri.arcgisruntime.mapping.view;

import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

public interface InteractionListener {
    default void onMousePressed(MouseEvent event) {
    }

    default void onMouseReleased(MouseEvent event) {
    }

    default void onMouseClicked(MouseEvent event) {
    }

    default void onMouseDragged(MouseEvent event) {
    }

    default void onMouseMoved(MouseEvent event) {
    }

    default void onScroll(ScrollEvent event) {
    }

    default void onKeyPressed(KeyEvent event) {
    }

    default void onKeyReleased(KeyEvent event) {
    }
}
