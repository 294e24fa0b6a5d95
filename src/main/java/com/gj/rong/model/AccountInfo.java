/*
 * Keeps the balance as an unparsed String, so callers must convert it before any arithmetic.
 */
package com.gj.rong.model;

/** The signed-in user's account: the coin balance as the server writes it. */
public class AccountInfo {
    public String balance;
}
