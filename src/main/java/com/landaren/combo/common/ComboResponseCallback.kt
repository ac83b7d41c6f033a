package com.landaren.combo.common

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Answers a ComboNetClient request on the main thread; the response's data is read into the type
 * argument a subclass gives.
 */
abstract class ComboResponseCallback<T> {

    internal val responseType: Type
        get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    abstract fun onSuccess(response: T?)

    abstract fun onFailure(errCode: Int, t: Throwable)
}
