/*
 * Declares an empty, package-private final class with no fields or methods.
 */
package com.evtetor.dictaphone.general.beans;

final class BeanConstants {
}
