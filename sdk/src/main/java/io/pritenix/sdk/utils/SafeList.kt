package io.pritenix.sdk.utils

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Mutex-guarded list for coroutines; the suspending calls wait until the lock is free.
 */
class SafeList<T> {
    private val lock = Mutex()
    private val itemsList: MutableList<T> = mutableListOf()

    suspend fun add(item: T) {
        lock.withLock {
            itemsList.add(item)
        }
    }

    suspend fun remove(item: T) {
        lock.withLock {
            itemsList.remove(item)
        }
    }

    fun isEmpty(): Boolean = itemsList.isEmpty()

    suspend fun addAll(list: SafeList<T>) {
        lock.withLock {
            itemsList.addAll(list.itemsList)
        }
    }

    suspend fun clear() {
        lock.withLock {
            itemsList.clear()
        }
    }

    fun getItems(): List<T> {
        return itemsList
    }

    suspend fun pooledList(): List<T> {
        return lock.withLock {
            // Copied and emptied under one lock, so the returned list stays unchanged and an item
            // added meanwhile waits for the next pool instead of being cleared unseen.
            itemsList.toList().also { itemsList.clear() }
        }
    }
}
