/*
 * Records event entries in insertion order and answers queries by type, such as the latest entry,
 * time since it and total span.
 */
package io.pritenix.sdk.domain

import io.pritenix.sdk.time.Time

internal class TimeStampsStore {

	private val events = mutableListOf<EventEntry>()

	fun addEvent(entry: EventEntry) {
		events.add(entry)
	}

	fun lastEventTimeBy(id: String): Long? {
		return lastEventBy(id)?.time
	}

	fun lastEventBy(id: String): EventEntry? {
		return events.lastOrNull { it.type == id }
	}

	fun timeSince(id: String, current: Long = Time.now()): Long? {
		return lastEventBy(id)?.since(current)
	}

	fun getEventsBy(id: String): List<EventEntry> {
		return events.filter { it.type == id }
	}

	/**
	 * This sums the gaps between consecutive entries of the same type, which equals the last time
	 * minus the first. For example, times 10, 25 and 40 give 30, and fewer than two entries give
	 * 0.
	 */
	fun totalEventTime(id: String): Long {
		val filtered = getEventsBy(id)
		if (filtered.count() <= 1) return 0

		var total: Long = 0
		(1 until filtered.size).forEach { i ->
			total += filtered[i].time - filtered[i-1].time
		}
		return total
	}

	fun clear() {
		events.clear()
	}
}
