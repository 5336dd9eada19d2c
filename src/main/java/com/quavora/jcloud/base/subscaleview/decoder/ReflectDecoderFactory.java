/*
 * Creates decoder instances of a given class by reflection, optionally handing a Bitmap.Config to
 * the constructor.
 */
package com.quavora.jcloud.base.subscaleview.decoder;

import android.graphics.Bitmap;

import java.lang.reflect.InvocationTargetException;

public class ReflectDecoderFactory<T> implements DecoderFactory<T> {

    private Class<? extends T> type;
    private Bitmap.Config config;

    public ReflectDecoderFactory(Class<? extends T> type) {
        this(type, null);
    }

    public ReflectDecoderFactory(Class<? extends T> type, Bitmap.Config bitmapConfig) {
        this.type = type;
        this.config = bitmapConfig;
    }

    /**
     * With a config, the class needs a public constructor taking a single Bitmap.Config; without
     * one, it needs an accessible no-argument constructor. Each call returns a new instance.
     */
    @Override
    public T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        T t;
        if (config != null) {
            t = type.getConstructor(Bitmap.Config.class).newInstance(config);
        } else {
            t = type.newInstance();
        }
        return t;
    }

}
