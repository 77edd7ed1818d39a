/*
 * Declares an empty placeholder class with no fields or methods.
 */
package com.teldetro.staff.models;

public class PlayerData {
    // Заглушка
}
