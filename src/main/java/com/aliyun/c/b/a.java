/*
 * Declares an empty public class with no fields or methods.
 */
package com.aliyun.c.b;

public class a {
}
