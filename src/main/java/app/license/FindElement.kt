/*
 * Fold step keeping the first ThreadContextElement met; once found is non-null, later elements are
 * ignored.
 */
package app.license

import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.ThreadContextElement

internal object FindElement {
    fun find(found: ThreadContextElement<*>?, element: Element): ThreadContextElement<*>? = found
        ?: (element as? ThreadContextElement<*>)
}
