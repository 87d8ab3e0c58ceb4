/*
 * Installs a coroutine context's ThreadContextElement values on the current thread and later puts
 * the old ones back. updateThreadContext returns NO_THREAD_ELEMENTS for a count of 0, a
 * ThreadState filled by elementUpdater for an Int count, and otherwise treats the state as one
 * element. restoreThreadContext must get that returned value and the same context: it ignores the
 * marker, replays a ThreadState, or finds the one element with elementFinder.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.license

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.internal.Symbol

@JvmField
internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

private val elementCounter: (Any?, Element) -> Any? = CountElements::count

private val elementFinder: (ThreadContextElement<*>?, Element) -> ThreadContextElement<*>? =
    FindElement::find

private val elementUpdater: (ThreadState, Element) -> ThreadState =
    UpdateElement::update

internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) {
        return
    }
    if (oldState is ThreadState) {
        oldState.restore(context)
        return
    }
    val result = context.fold(null as ThreadContextElement<*>?, elementFinder)
    @Suppress("UNCHECKED_CAST")
    (result as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
}

/**
 * The fold starts at 0, so a context without such elements counts 0.
 */
internal fun countThreadContextElements(context: CoroutineContext): Any = context.fold(0, elementCounter)!!

internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    var state = oldState
    if (state == null) {
        state = countThreadContextElements(context)
    }
    if (state === 0) {
        return NO_THREAD_ELEMENTS
    }
    if (state is Int) {
        return context.fold(ThreadState(context, state), elementUpdater)
    }
    @Suppress("UNCHECKED_CAST")
    val element = state as ThreadContextElement<Any?>
    return element.updateThreadContext(context)
}
