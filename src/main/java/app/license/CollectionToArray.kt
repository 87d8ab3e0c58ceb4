/*
 * Copies a collection into an array without trusting its reported size. Both functions allocate
 * size slots, then follow the iterator: they trim the array if it ends early and grow it by about
 * half each time it yields more. toArray always returns an Any? array. toArrayWithBuffer fills the
 * caller's array when size fits, else allocates one of the same component type.
 */
package app.license

/**
 * Returned for every empty collection, so those calls allocate nothing; callers must never write
 * into it.
 */
@JvmField
internal val EMPTY_ARRAY = arrayOfNulls<Any>(0)

internal fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val iterator = collection.iterator()
    // size and the iterator can disagree; an iterator with nothing to give still yields the shared
    // empty array.
    if (!iterator.hasNext()) {
        return EMPTY_ARRAY
    }
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // Grows by about half: i = 10 gives (31 ushr 1) = 15. ushr reads i * 3 + 1 as
            // unsigned, so newSize only falls to i or below once that sum passes 32 bits.
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // The iterator ended before filling the array, so it is trimmed to the i elements
            // read: size 5 with 3 elements returns a length-3 copy.
            return result.copyOf(i)
        }
    }
}

internal fun <T> toArrayWithBuffer(collection: Collection<*>, array: Array<T?>): Array<T?> {
    val size = collection.size
    if (size == 0) {
        if (array.isNotEmpty()) {
            // The null after the last element, here at index 0, marks where the elements end in
            // the caller's array, as Collection.toArray(T[]) specifies.
            array[0] = null
        }
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    // Array.newInstance keeps the runtime component type of the caller's array, so the unchecked
    // cast to Array<T?> holds.
    var result = if (size <= array.size) {
        array
    } else {
        @Suppress("UNCHECKED_CAST")
        java.lang.reflect.Array.newInstance(array.javaClass.componentType!!, size) as Array<T?>
    }
    var i = 0
    while (true) {
        val index = i++
        @Suppress("UNCHECKED_CAST")
        result[index] = iterator.next() as T
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) {
                    throw OutOfMemoryError()
                }
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // The caller's array still has room: the slot after the last element is set to null
            // instead of copying; a grown array is trimmed instead.
            if (result === array) {
                array[i] = null
                return array
            }
            return result.copyOf(i)
        }
    }
}
