/*
 * Returns a new random version-4 UUID in its standard hyphenated string form.
 */
package io.pritenix.sdk

import java.util.UUID

internal fun randomUUID(): String {
    return UUID.randomUUID().toString()
}
