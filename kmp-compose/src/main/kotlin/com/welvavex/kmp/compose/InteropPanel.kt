/*
 * Relays mouse input from an embedded component to this panel's own listeners.
 * subscribeToMouseEvents attaches one adapter as click, motion and wheel listener. Every event
 * goes through forward, which converts the coordinates and dispatches by event id.
 */
package com.welvavex.kmp.compose

import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * Swing container that the map view embeds in a Compose `SwingPanel`. The embedded component takes
 * the mouse events itself, so [subscribeToMouseEvents] passes each of them on to the listeners
 * registered on this panel, in this panel's coordinates.
 */
class InteropPanel : JPanel() {

    /**
     * Calling this twice on one component adds two adapters, so each event then reaches the
     * listeners twice.
     */
    fun subscribeToMouseEvents(component: Component) {
        val forwarder = object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) = forward(e)
            override fun mousePressed(e: MouseEvent) = forward(e)
            override fun mouseReleased(e: MouseEvent) = forward(e)
            override fun mouseEntered(e: MouseEvent) = forward(e)
            override fun mouseExited(e: MouseEvent) = forward(e)
            override fun mouseDragged(e: MouseEvent) = forward(e)
            override fun mouseMoved(e: MouseEvent) = forward(e)
            override fun mouseWheelMoved(e: MouseWheelEvent) = forward(e)
        }
        component.addMouseListener(forwarder)
        component.addMouseMotionListener(forwarder)
        component.addMouseWheelListener(forwarder)
    }

    private fun forward(e: MouseEvent) {
        // The converted event has this panel as source and a point in its coordinates: a press at
        // (10,10) in a child placed at (100,50) arrives at (110,60).
        val converted = SwingUtilities.convertMouseEvent(e.component, e, this)
        when (converted.id) {
            MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_DRAGGED ->
                mouseMotionListeners.forEach {
                    if (converted.id == MouseEvent.MOUSE_MOVED) it.mouseMoved(converted) else it.mouseDragged(converted)
                }
            // Wheel events keep their MouseWheelEvent type through convertMouseEvent, so this cast
            // holds.
            MouseEvent.MOUSE_WHEEL -> mouseWheelListeners.forEach { it.mouseWheelMoved(converted as MouseWheelEvent) }
            else -> mouseListeners.forEach {
                when (converted.id) {
                    MouseEvent.MOUSE_CLICKED -> it.mouseClicked(converted)
                    MouseEvent.MOUSE_PRESSED -> it.mousePressed(converted)
                    MouseEvent.MOUSE_RELEASED -> it.mouseReleased(converted)
                    MouseEvent.MOUSE_ENTERED -> it.mouseEntered(converted)
                    MouseEvent.MOUSE_EXITED -> it.mouseExited(converted)
                }
            }
        }
    }
}
