package io.pritenix.sdk

/**
 * Every call runs init on the same Pritenix object and returns it.
 */
fun pritenix(init: Pritenix.() -> Unit): Pritenix {
    val pritenix = Pritenix
    init(pritenix)
    return pritenix
}
