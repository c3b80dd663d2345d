/*
 * Declares a private placeholder constant under the JVM class name EventManagerKt.
 */
@file:JvmName("EventManagerKt")

package io.pritenix.sdk.domain

private const val EVENT_SESSION_ID = "{event_session_id}"
