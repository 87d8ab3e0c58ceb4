/*
 * Pairs each updated element with the value it replaced, in two parallel arrays that append fills
 * in order and restore walks backwards.
 */
package app.license

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * The old values of up to n thread context elements, kept by updateThreadContext so that
 * restoreThreadContext can give them back.
 */
internal class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
    private val values = arrayOfNulls<Any>(n)
    private val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)
    private var i = 0

    /**
     * Callers must append at most n times; each call fills the next slot of both arrays together.
     */
    fun append(element: ThreadContextElement<Any?>, value: Any?) {
        values[i] = value
        elements[i++] = element
    }

    // Last updated, first restored
    fun restore(context: CoroutineContext) {
        for (index in i - 1 downTo 0) {
            elements[index]!!.restoreThreadContext(context, values[index])
        }
    }
}
