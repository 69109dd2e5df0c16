/*
 * Declares an empty public class with no fields or methods.
 */
package com.calrazo.microlifehomea;

public class DataBindingInfo {
}
