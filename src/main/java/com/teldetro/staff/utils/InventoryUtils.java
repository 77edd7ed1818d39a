/*
 * Declares an empty public class with no fields or methods.
 */
package com.teldetro.staff.utils;

public class InventoryUtils {
    // Заглушка
}
