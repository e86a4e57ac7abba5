package com.lorlaro.model;

import android.util.Log;

import com.google.gson.Gson;

/**
 * Parses a JSON reply into the bean class given to the constructor. Returns null for null input
 * or when the text cannot be parsed, so callers check the result for null.
 */
public class ModelImpl implements IModel {
    private static final String TAG = "ModelImpl";
    private Class<?> cls;

    public ModelImpl(Class<?> cls) {
        this.cls = cls;
    }

    @Override
    public IData doParser(Object obj) {
        if (obj == null || cls == null) {
            return null;
        }
        try {
            // String.valueOf parses any object by its text. The cast is inside the try, so a cls
            // that does not implement IData also gives null.
            return (IData) new Gson().fromJson(String.valueOf(obj), cls);
        } catch (Exception e) {
            Log.d(TAG, "parse error: " + e.getMessage());
            return null;
        }
    }
}
