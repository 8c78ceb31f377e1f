/*
 * Base for callbacks that receive a successful request's typed result.
 */
package com.seltarel.lib_base.funinterfaces

abstract class IBaseRequestImp<T> {
    abstract fun onRequestSuccess(t: T)
}
