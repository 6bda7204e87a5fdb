/*
 * Attribute resource holder that declares no constants at all.
 */
package com.welvera.skyballs;

public final class R$attr
{
}
