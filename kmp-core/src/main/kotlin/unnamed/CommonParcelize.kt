/*
 * Declares a marker annotation that has no members.
 */
package unnamed

annotation class CommonParcelize
