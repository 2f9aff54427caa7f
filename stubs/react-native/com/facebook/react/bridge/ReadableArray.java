// Stand-in for React Native's ReadableArray; not the real library.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    int getInt(int index);

    String getString(int index);
}
