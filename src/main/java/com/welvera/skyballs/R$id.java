/*
 * ID resource holder; the class body declares no constants.
 */
package com.welvera.skyballs;

public final class R$id
{
}
