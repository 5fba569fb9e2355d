/*
 * Turns a thrown network failure into an integer result code by checking the exception and then
 * each of its causes in turn. Every level that matches overwrites the code, so the deepest
 * matching cause decides. Levels that match nothing keep the code from the level above. Within one
 * level, later checks override earlier ones. A null input returns -1.
 */
package com.galsario.lookup.http

import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import java.security.cert.CertPathBuilderException
import java.security.cert.CertPathValidatorException
import java.security.cert.CertStoreException
import java.security.cert.CertificateException
import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateNotYetValidException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLProtocolException

object NetworkErrorMapper {

    // Walks the cause chain and returns the API result code for the failure, -1 if nothing matches
    fun classify(throwable: Throwable?): Int {
        var cause: Throwable? = throwable
        var result: Int = -1

        while (cause != null) {
            // Any IOException starts at 2, or at 7 when its message is exactly the proxy
            // authentication failure, ignoring case. A hostname-not-verified message then raises
            // it to 4.
            if (cause is IOException) {
                result = if ("Failed to authenticate with proxy".equals(cause.message, ignoreCase = true)) {
                    7
                } else {
                    2
                }

                val message = cause.message
                if (message != null && message.contains("Hostname")
                    && message.endsWith("not verified")
                ) {
                    result = 4
                }
            }

            // Example: an UnknownHostException is also an IOException, so it first gets 2 and is
            // then set to 3 here.
            if (cause is InterruptedIOException || cause is UnknownHostException ||
                cause is SocketException) {
                result = 3
            }

            // Every SSLException is also an IOException, so an SSLException gets 2 from the
            // earlier check and then 4 here.
            if (cause is SSLException || cause is CertificateException ||
                cause is CertPathBuilderException || cause is CertPathValidatorException ||
                cause is CertStoreException
            ) {
                result = 4
                val message = cause.message
                if (message != null && message.contains("SSL handshake aborted")) {
                    result = 8
                }
            }

            if (cause is CertificateNotYetValidException) {
                result = 5
            }
            if (cause is CertificateExpiredException) {
                result = 6
            }
            if (cause is SSLProtocolException) {
                result = 8
            }
            // Example: an SSLHandshakeException gets 4 from the SSL check and ends at 9, unless a
            // deeper cause overwrites the code.
            if (cause is SSLHandshakeException) {
                result = 9
            }
            cause = cause.cause
        }
        return result
    }
}
