// Stand-in for androidx.startup's Initializer (an AAR that Maven Central does not serve):
// the plain interface that an app's start-up, or the example, calls.
package androidx.startup

import android.content.Context

interface Initializer<T> {
    fun create(context: Context): T
    fun dependencies(): List<Class<out Initializer<*>?>>
}
