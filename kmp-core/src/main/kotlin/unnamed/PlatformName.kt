/*
 * Lists the three platforms the shared code can report itself as running on.
 */
package unnamed

enum class PlatformName { DESKTOP, ANDROID, IOS }
