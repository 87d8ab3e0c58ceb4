/*
 * Fold step counting ThreadContextElement entries, passing other elements through.
 */
package app.license

import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.ThreadContextElement

internal object CountElements {
    fun count(countOrElement: Any?, element: Element): Any? {
        return when {
            element !is ThreadContextElement<*> -> countOrElement
            // At 0 the first match is kept itself; the next one yields 2 (non-Int → 1, plus 1).
            countOrElement as? Int == 0 -> element
            else -> ((countOrElement as? Int) ?: 1) + 1
        }
    }
}
