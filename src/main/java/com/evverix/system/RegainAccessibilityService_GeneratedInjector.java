/*
 * Declares one method through which a RegainAccessibilityService instance receives its injected
 * fields.
 */
package com.evverix.system;

public interface RegainAccessibilityService_GeneratedInjector {
  void injectRegainAccessibilityService(
      RegainAccessibilityService regainAccessibilityService);
}
