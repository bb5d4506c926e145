/*
 * Declares an empty public class with no fields or methods.
 */
package com.telvalia.lib.marketing;

public class Reporting {

}
