// Stand-in for the annotation that compose-resources 1.9+ ships and 1.8.2 (the version this build
// pins) lacks: the generated accessors in 024/025 carry it. It is binary-only and read by nothing
// at run time.
package org.jetbrains.compose.resources

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class ResourceContentHash(val hash: Int)
