package standin.servers;

import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in servers in one process, sharing one Store: the HTTP API (https), the live
 * socket (wss) and the chat relay with its mosquitto broker. The key store holds the test
 * certificate start.sh makes with keytool for every host name the app's code names.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Settings settings = new Settings();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(settings.keyStore)) {
            ks.load(in, settings.keyStorePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, settings.keyStorePassword.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Store store = new Store();
        if (!Boolean.getBoolean("servers.nochat")) {
            ChatRelay chat = new ChatRelay(store, settings);
            chat.start();
            ApiRoutes.chat = chat;
        }
        new ApiServer(store, settings).start(ssl);
        LiveSocket socket = new LiveSocket(store, settings, ssl);
        socket.start();
        ApiRoutes.socket = socket;
        Log.i("main", "stand-in servers ready");
    }
}
