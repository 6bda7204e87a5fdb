/*
 * Style resource holder with no declared constants at all.
 */
package com.welvera.skyballs;

public final class R$style
{
}
