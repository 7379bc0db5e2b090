/*
 * Final class with no fields or methods of its own.
 */
package com.bellenix.rtv.data.model;

public final class Reserved {
}
