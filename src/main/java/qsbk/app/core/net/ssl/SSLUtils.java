/*
 * Builds a TLS socket factory whose key managers present a client certificate kept as a PKCS12 raw
 * resource. Passing null trust managers leaves checking the server to the platform's default
 * trust.
 */
package qsbk.app.core.net.ssl;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class SSLUtils {
    private SSLUtils() {
    }

    /**
     * A socket factory presenting the PKCS12 client certificate in the raw resource certFile;
     * the platform's default factory if it cannot be loaded.
     */
    public static SSLSocketFactory newSslSocketFactory(Context context, int certFile, String certPassword) {
        try (InputStream in = context.getResources().openRawResource(certFile)) {
            // A null password becomes an empty one, and the same array unlocks both the store and
            // the keys in it.
            char[] password = certPassword == null ? new char[0] : certPassword.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure, such as a missing resource, a wrong password or an unreadable file,
            // ends here, and no error reaches the caller.
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }
}
