/*
 * Empty common supertype for T1Token and TokenState.
 */
package com.galsario.fulong.auth;

public abstract class TokenHolder {
}
