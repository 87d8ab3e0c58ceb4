/*
 * Fold step that switches each ThreadContextElement to state.context and records it with its
 * previous value in state.
 */
package app.license

import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.ThreadContextElement

internal object UpdateElement {
    fun update(state: ThreadState, element: Element): ThreadState {
        if (element is ThreadContextElement<*>) {
            @Suppress("UNCHECKED_CAST")
            val threadElement = element as ThreadContextElement<Any?>
            // The returned old value is appended beside its element.
            val oldValue = threadElement.updateThreadContext(state.context)
            state.append(threadElement, oldValue)
        }
        return state
    }
}
