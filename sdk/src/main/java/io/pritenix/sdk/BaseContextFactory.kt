/*
 * Each call creates a new BaseContextImp, exposed only through the BaseContext interface.
 */
package io.pritenix.sdk

object BaseContextFactory {
    fun create(): BaseContext {
        return BaseContextImp()
    }
}
