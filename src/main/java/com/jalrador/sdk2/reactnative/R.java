package com.jalrador.sdk2.reactnative;

public final class R {
  private R() {}

  public static final class style {
    public static int Persona_Inquiry2_Theme = 0x7f140158;

    private style() {}
  }
}
