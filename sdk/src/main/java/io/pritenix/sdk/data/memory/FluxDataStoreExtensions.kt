/*
 * Counter, sum and duration helpers built on FluxDataStore get and put. Every write goes through
 * put, so a zero result for an ignoreIfZero type is not stored.
 */
package io.pritenix.sdk.data.memory

import io.pritenix.sdk.model.FluxData

fun FluxDataStore.startCounter(type: FluxData.Type) {
    setCounter(type, 1)
}

/**
 * Removes the old value first, so an ignoreIfZero type, whose 0 put drops, is left unset.
 */
fun FluxDataStore.reset(type: FluxData.Type) {
    clear(type)
    setCounter(type, 0)
}

fun FluxDataStore.increaseCounter(type: FluxData.Type) {
    // A missing value counts as 0, so the first call stores 1.
    val counter = this.get<Int>(type) ?: 0
    setCounter(type, counter + 1)
}

private fun FluxDataStore.setCounter(type: FluxData.Type, counter: Int) {
    this.put(type to counter)
}

fun FluxDataStore.sumOf(type: FluxData.Type, list: List<FluxData.Type>) {
    // Example: counts 2, absent and 3 sum to 5, because an absent type adds 0.
    val sum = list.map { this.get<Int>(it) ?: 0 }.sum()
    this.put(type to sum)
}

fun FluxDataStore.updateDuration(type: FluxData.Type, duration: Long) {
    // Adds to the stored total; for example, 300 stored plus 200 leaves 500.
    val finalDuration = (this.get<Long>(type) ?: 0) + duration
    this.put(type to finalDuration)
}

fun FluxDataStore.resetDuration(type: FluxData.Type, duration: Long) {
    // Overwrites the stored duration instead of adding to it.
    this.put(type to duration)
}

/**
 * Builds the FluxData that put takes, rather than a Pair.
 */
infix fun FluxData.Type.to(that: Any): FluxData = FluxData(this, that)
