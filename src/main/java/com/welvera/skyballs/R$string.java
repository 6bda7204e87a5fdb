/*
 * String resource holder; it declares no constants or members.
 */
package com.welvera.skyballs;

public final class R$string
{
}
