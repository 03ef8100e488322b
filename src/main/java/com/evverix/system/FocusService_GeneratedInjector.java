/*
 * Declares one method through which a FocusService instance receives its injected fields.
 */
package com.evverix.system;

public interface FocusService_GeneratedInjector {
  void injectFocusService(FocusService focusService);
}
