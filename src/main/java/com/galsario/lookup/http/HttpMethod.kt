/*
 * HTTP verbs an ApiRequest can return; buildRequest treats only POST differently.
 */
package com.galsario.lookup.http

enum class HttpMethod { GET, POST, DELETE, PUT }
