package com.seltarel.english.net.retrofitnet

import com.apkfuns.logutils.LogUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** An RxJava observer that hands each value to onResult and logs errors. */
abstract class ObserverResult<T> : Observer<T> {

    abstract fun onResult(result: T)

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {
        onResult(t)
    }

    override fun onError(e: Throwable) {
        LogUtils.e("onError=====" + e.message)
    }

    override fun onComplete() {}
}
