package com.miHoYo.support.utils

object ReflectionUtils {
    /** A new instance of the named class through its no-argument constructor. */
    fun newInstance(className: String): Any = Class.forName(className).getDeclaredConstructor().newInstance()
}
