/*
 * Boolean resource holder with no declared constants or members.
 */
package com.welvera.skyballs;

public final class R$bool
{
}
