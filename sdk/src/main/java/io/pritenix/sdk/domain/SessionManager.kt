/*
 * Keeps one lazily created session holding a creation time and a random id. Once it has ended, the
 * next access creates a fresh session.
 */
package io.pritenix.sdk.domain

import io.pritenix.sdk.randomUUID
import io.pritenix.sdk.time.Time

class SessionManager {

	data class Session(
		val time: Long = Time.now(),
		val id: String = randomUUID(),
	)

	private var session: Session? = null

	fun currentSession(): Session {
		return (session ?: Session().also { session = it })
	}

	fun restartSession(): Session {
		// Clearing first forces currentSession to build a Session with a new time and id.
		endSession()
		return currentSession()
	}

	fun endSession() {
		session = null
	}

	fun isAlive(): Boolean =
		session != null
}
