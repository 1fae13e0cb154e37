/*
 * Empty model class with no fields or methods.
 */
package com.lanvotia.colavideo.model;

public class ListResult {
}
