/*
 * Converts a model Event into an EventEntry keyed by its type's uniqueName, and measures time
 * elapsed since an entry.
 */
@file:JvmName("TimeStampsStoreKt")

package io.pritenix.sdk.domain

import io.pritenix.sdk.model.Event
import io.pritenix.sdk.model.uniqueName
import io.pritenix.sdk.time.Time

internal fun Event.toEntry(): EventEntry {
	return EventEntry(
		type = type.uniqueName(),
		time = time
	)
}

internal fun EventEntry.since(current: Long = Time.now()): Long {
	return (current - time)
}
