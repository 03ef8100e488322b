/*
 * Holds RegainViewModel's qualified name as a lazy map key string.
 */
package com.evverix.ui;

public final class RegainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static RegainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.evverix.ui.RegainViewModel";
}
