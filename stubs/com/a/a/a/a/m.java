package com.a.a.a.a;

/**
 * Stand-in for the licensing library's callback type, which the app knows only under its obfuscated
 * name. The library can't be had here; these are the answers the app's code takes.
 */
public interface m {
  void allow();

  void dontAllow();

  void applicationError(int errorCode);
}
