// Stand-in for React Native's ViewManager: the host creates views through it, sets their props by
// their @ReactProp names and sends commands. Not the real library.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** The host's part: makes a view and gives it its tag, which its events carry. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /** The host's part: sets one prop through the method annotated with its name. */
    public void setProperty(T view, String propName, Object value) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(propName)) {
                try {
                    // The value goes in as given, with none of React Native's conversion to the
                    // setter's parameter type.
                    method.invoke(this, view, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
                return;
            }
        }
        // An unknown prop throws here; React Native passes over props with no setter.
        throw new IllegalArgumentException("No @ReactProp named " + propName + " in " + getName());
    }

    public void onDropViewInstance(T view) {
    }

    public void receiveCommand(T view, String commandId, ReadableArray args) {
    }

    public Map getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
