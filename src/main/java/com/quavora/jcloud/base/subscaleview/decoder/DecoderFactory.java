/*
 * Produces a new T on each request, passing reflective failures straight to the caller.
 */
package com.quavora.jcloud.base.subscaleview.decoder;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {

    T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

}
