/*
 * Generic one-method callback; `in T` lets supertype handlers accept subtypes.
 */
package cn.quabevio.interface_

interface TheCallback<in T> {
    fun execute(t: T)
}
