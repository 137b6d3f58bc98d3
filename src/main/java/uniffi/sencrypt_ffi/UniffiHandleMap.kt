/*
 * Keeps objects in a concurrent map keyed by handles taken from an atomic counter, so insert, get
 * and remove can run on several threads at once.
 */
package uniffi.sencrypt_ffi

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

// Maps numeric handles passed across the FFI to the objects they stand for.
internal class UniffiHandleMap<T: Any> {
    private val map = ConcurrentHashMap<Long, T>()
    private val counter = AtomicLong(0L)

    val size: Int
        get() = map.size

    fun insert(obj: T): Long {
        // getAndAdd returns the old value, so handles run 0, 1, 2 and are never reused, and
        // removing one twice throws.
        val handle = counter.getAndAdd(1L)
        map.put(handle, obj)
        return handle
    }

    fun get(handle: Long): T = map[handle] ?: throw InternalException("UniffiHandleMap.get: Invalid handle")


    fun remove(handle: Long): T = map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")


}
