/*
 * Verbosity choices that buildClient maps one-to-one onto HttpLoggingInterceptor levels.
 */
package com.galsario.http

enum class LogLevel {
    NONE, BASIC, HEADERS, BODY
}
