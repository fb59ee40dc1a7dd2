package com.welvavex.kmp.location

/**
 * What a tracker is bound to on platforms with a UI lifecycle (their lifecycle, context and
 * fragment container). A desktop window has none of these, so here they are empty markers.
 */
class DummyLifecycleX
class DummyContextX
class DummyContainerX

/**
 * Something the UI binds to its lifecycle. On desktop there is nothing to bind, so every call
 * does nothing unless the implementation adds to it.
 */
interface BindableInterface {
    fun bind(lifecycle: DummyLifecycleX, context: DummyContextX, container: DummyContainerX) {}

    fun unbind() {}

    fun checkAndRequestPermissions() {}
}
