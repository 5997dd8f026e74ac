package com.velradex.epix;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * For tests that reach a host the code names and that can't be had: points the JVM's https proxy setting at a local
 * CONNECT proxy that ends TLS with a test certificate for that host (a PKCS12 resource, password "changeit", which
 * the JVM is told to trust) and passes the requests on to a loopback port. close() restores the settings.
 * (Tests using it run with @ConscryptMode(OFF), so the JDK's own TLS reads these settings.)
 */
public class HostProxy implements AutoCloseable {
    private static final String[] PROPERTIES = {"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
            "javax.net.ssl.trustStorePassword"};
    private final String[] saved = new String[PROPERTIES.length];
    private final ServerSocket proxy;

    public HostProxy(String certificate, int port) throws Exception {
        for (int i = 0; i < PROPERTIES.length; i++)
            saved[i] = System.getProperty(PROPERTIES[i]);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = HostProxy.class.getResourceAsStream(certificate)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("javax.net.ssl.trustStore", new File(HostProxy.class.getResource(certificate).toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> {
                    InputStream in = client.getInputStream();
                    for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0; )
                        last = (last << 8) | b;
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                    secure.setUseClientMode(false);
                    Socket target = new Socket(InetAddress.getLoopbackAddress(), port);
                    daemon(() -> secure.getInputStream().transferTo(target.getOutputStream()));
                    target.getInputStream().transferTo(secure.getOutputStream());
                });
            }
        });
    }

    @Override
    public void close() throws Exception {
        for (int i = 0; i < PROPERTIES.length; i++)
            if (saved[i] == null) System.clearProperty(PROPERTIES[i]); else System.setProperty(PROPERTIES[i], saved[i]);
        proxy.close();
    }

    interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
                // the test is over or the peer hung up
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
