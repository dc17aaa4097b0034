/*
 * Declares an empty class with no fields or methods.
 */
package com.dormeza.utils;

public class InitSDK {
}
