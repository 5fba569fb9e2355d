/*
 * STAND-IN support, not the product: points the fixed addresses that the app's code names (the
 * default backend of password reset, the service-status host, the lookup hosts, tracking) at the
 * backend stand-in, without editing any address. It acts only when the setting
 * stubs.backend.hosts lists host names ("name" or "*.domain", comma-separated):
 *  - java.net.URL connections (the fulong client, HttpURLConnection, which asks for no proxy) to a
 *    listed host are opened to the stand-in's loopback port instead (URLStreamHandlerFactory);
 *  - other clients that take the default ProxySelector (OkHttp, used by the region lookup) are
 *    sent through a small CONNECT tunnel that ends at the stand-in.
 * The current ports live in system properties, so a later start in the same JVM takes over.
 */
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

final class HostRedirect {
    private static final String HTTPS_PORT = "stubs.backend.https.port";
    private static final String HTTP_PORT = "stubs.backend.http.port";
    private static final String TUNNEL_PORT = "stubs.backend.tunnel.port";

    /** The CONNECT tunnel of one stand-in. */
    static final class Tunnel {
        private final ServerSocket socket;

        Tunnel(ServerSocket socket) {
            this.socket = socket;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private HostRedirect() {
    }

    /** Returns null when the setting is empty. */
    static synchronized Tunnel install(int httpsPort, int httpPort) throws IOException {
        if (System.getProperty("stubs.backend.hosts", "").trim().isEmpty()) {
            return null;
        }
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty(HTTPS_PORT, String.valueOf(httpsPort));
        System.setProperty(HTTP_PORT, String.valueOf(httpPort));
        System.setProperty(TUNNEL_PORT, String.valueOf(server.getLocalPort()));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> tunnel(client), "backend-tunnel").start();
                } catch (IOException ignored) {
                }
            }
        }, "backend-tunnel-accept");
        accept.setDaemon(true);
        accept.start();
        if (System.getProperty("stubs.backend.redirect.installed") == null) {
            System.setProperty("stubs.backend.redirect.installed", "true");
            try {
                installUrlHandlers();
            } catch (Error alreadySet) {
                System.err.println("backend stand-in: URL handlers already set; fixed addresses reach it only via the proxy selector");
            }
            installProxySelector();
        }
        return new Tunnel(server);
    }

    static boolean listed(String host) {
        if (host == null) {
            return false;
        }
        for (String name : System.getProperty("stubs.backend.hosts", "").split(",")) {
            name = name.trim().toLowerCase();
            if (!name.isEmpty() && (host.equalsIgnoreCase(name)
                    || name.startsWith("*.") && host.toLowerCase().endsWith(name.substring(1)))) {
                return true;
            }
        }
        return false;
    }

    private static void installUrlHandlers() throws IOException {
        // URLs made now keep the JDK's own handlers; new URLs made against them inherit those handlers.
        final URL https = new URL("https://localhost/");
        final URL http = new URL("http://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> {
            if (!protocol.equals("https") && !protocol.equals("http")) {
                return null;
            }
            final boolean secure = protocol.equals("https");
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return target(u).openConnection();
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                    return target(u).openConnection(p);
                }

                @Override
                protected int getDefaultPort() {
                    return secure ? 443 : 80;
                }

                private URL target(URL u) throws IOException {
                    URL base = secure ? https : http;
                    if (!listed(u.getHost())) {
                        return new URL(base, u.toExternalForm());
                    }
                    String port = System.getProperty(secure ? HTTPS_PORT : HTTP_PORT);
                    return new URL(base, protocol + "://127.0.0.1:" + port + u.getFile());
                }
            };
        });
    }

    private static void installProxySelector() {
        final ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (listed(uri.getHost())) {
                    int port = Integer.parseInt(System.getProperty(TUNNEL_PORT));
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
                }
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                if (previous != null) {
                    previous.connectFailed(uri, sa, ioe);
                }
            }
        });
    }

    /** "CONNECT host:port" is joined to the stand-in's HTTPS port; a plain proxied request to its HTTP port. */
    private static void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            String[] request = head.substring(0, head.indexOf("\r\n")).split(" ");
            boolean connect = request[0].equals("CONNECT");
            int port = Integer.parseInt(System.getProperty(connect ? HTTPS_PORT : HTTP_PORT));
            try (Socket upstream = new Socket(InetAddress.getLoopbackAddress(), port)) {
                if (connect) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    upstream.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
                }
                Thread back = new Thread(() -> pipe(upstream, c), "backend-tunnel-back");
                back.start();
                pipe(c, upstream);
                back.join();
            }
        } catch (Exception ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            String s = head.toString(StandardCharsets.ISO_8859_1);
            if (s.endsWith("\r\n\r\n")) {
                return s;
            }
        }
        throw new IOException("incomplete proxy request");
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
