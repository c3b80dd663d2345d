/*
 * On Android the shared logger always resolves to the AndroidLogger singleton.
 */
package io.pritenix.sdk.logs

fun getLogger(): Logger = AndroidLogger
