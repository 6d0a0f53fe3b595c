/*
 * Empty final class with no members, fields or methods.
 */
package com.ralrano.rn.account;

public final class AccountPlaceholder {
}
