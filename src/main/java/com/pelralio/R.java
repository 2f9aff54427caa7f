package com.pelralio;

public final class R {

    private R() { /* cannot be instantiated */}

}
