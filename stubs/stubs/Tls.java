/*
 * Part of the stand-ins for the servers that can't be had here (the backend and the chat server in
 * stubs/): their TLS. Their certificate is made at build time by .ci/tls.sh
 * (target/stubs/tls.jks, or the file named by the system property stubs.keystore); the test and start JVMs
 * trust it through javax.net.ssl.trustStore.
 */
package stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Tls {

    private Tls() {
    }

    public static SSLContext serverContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/tls.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
