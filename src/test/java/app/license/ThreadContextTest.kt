/*
 * Checks with two ThreadLocal context elements that updateThreadContext sets both new values on
 * this thread and that restoreThreadContext, given the returned state, puts both old values back.
 */
package app.license

import kotlinx.coroutines.asContextElement
import org.junit.Assert.assertEquals
import org.junit.Test

class ThreadContextTest {
    @Test
    fun updateSetsAndRestoreGivesBackBothElements() {
        val first = ThreadLocal<String>().apply { set("first old") }
        val second = ThreadLocal<String>().apply { set("second old") }
        val context = first.asContextElement("first new") + second.asContextElement("second new")

        // A null oldState makes updateThreadContext count the elements itself.
        val state = updateThreadContext(context, null)
        assertEquals(listOf("first new", "second new"), listOf(first.get(), second.get()))

        restoreThreadContext(context, state)
        assertEquals(listOf("first old", "second old"), listOf(first.get(), second.get()))
    }
}
