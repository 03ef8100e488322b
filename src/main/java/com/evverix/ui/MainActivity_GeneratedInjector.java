/*
 * Declares one method through which MainActivity receives its injected fields.
 */
package com.evverix.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
