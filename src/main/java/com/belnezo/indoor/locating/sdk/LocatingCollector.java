/*
 * Declares an empty class with no members or behaviour.
 */
package com.belnezo.indoor.locating.sdk;

public class LocatingCollector{
}
