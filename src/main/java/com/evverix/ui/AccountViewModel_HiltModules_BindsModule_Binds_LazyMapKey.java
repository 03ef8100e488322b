/*
 * Holds AccountViewModel's qualified name as a lazy map key string.
 */
package com.evverix.ui;

public final class AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AccountViewModel keepFieldType;

  public static String lazyClassKeyName = "com.evverix.ui.AccountViewModel";
}
