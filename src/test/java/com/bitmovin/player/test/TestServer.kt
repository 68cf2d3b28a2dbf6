/*
 * Serves bodies registered with put from an HttpServer on loopback, and records every request. Any
 * unregistered path gets 404 with a short text body. The handler runs on the server's threads
 * while tests call put and read requests on the test thread. That is why responses is guarded by
 * synchronized and requests is a copy-on-write list. put returns the full URL, built from the port
 * the system picked.
 */
package com.bitmovin.player.test

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A local HTTP server on 127.0.0.1 that serves what a test puts under a path and records the
 * requests it gets.
 */
class TestServer : AutoCloseable {
    class Response(val status: Int, val body: ByteArray, val contentType: String = "application/octet-stream")

    class Request(val method: String, val path: String, val headers: Map<String, String>, val body: ByteArray)

    private val responses = mutableMapOf<String, Response>()
    val requests = CopyOnWriteArrayList<Request>()
    /**
     * Port 0 lets the system choose a free port; url reads it back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // Header names are lower-cased and only the first value of each is kept, so lookups
            // use lower-case keys.
            val headers = exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() }
            requests.add(Request(exchange.requestMethod, path, headers, exchange.requestBody.readBytes()))
            val response = synchronized(responses) { responses[path] } ?: Response(404, "not found".toByteArray())
            exchange.responseHeaders.add("Content-Type", response.contentType)
            // A length of -1 tells HttpExchange there is no response body; an empty body is sent
            // that way.
            exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
            exchange.responseBody.use { it.write(response.body) }
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    fun put(path: String, body: String, status: Int = 200) = put(path, body.toByteArray(), status)

    fun put(path: String, body: ByteArray, status: Int = 200): String {
        synchronized(responses) { responses[path] = Response(status, body) }
        return url(path)
    }

    override fun close() = server.stop(0)
}
