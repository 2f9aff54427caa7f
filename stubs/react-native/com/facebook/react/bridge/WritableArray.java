// Stand-in for React Native's WritableArray; not the real library.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushInt(int value);
}
