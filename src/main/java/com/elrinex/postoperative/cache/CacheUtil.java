/*
 * Declares an empty class with no fields or methods.
 */
package com.elrinex.postoperative.cache;

public class CacheUtil {
}
