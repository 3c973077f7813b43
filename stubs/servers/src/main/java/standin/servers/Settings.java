package standin.servers;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The servers' settings, from system properties (start.sh sets them). servers.host is the name
 * this machine is reached by: the live socket and chat broker addresses handed to clients use it.
 */
final class Settings {
    final String host = System.getProperty("servers.host", "localhost");
    final int httpsPort = Integer.getInteger("servers.https.port", 443);
    final int socketPort = Integer.getInteger("servers.socket.port", 8443);
    final int mqttPort = Integer.getInteger("servers.mqtt.port", 1883);
    /** The salt the client signs with (AppHelper's app secret, set in SdkInitializer). */
    final String appSecret = System.getProperty("servers.app.secret", "APP_SECRET_PLACEHOLDER");
    /** The newest app version offered by the version check; empty: none newer. */
    final String latestVersion = System.getProperty("servers.latest.version", "");
    final Path keyStore = Paths.get(System.getProperty("servers.keystore", "target/run/servers.p12"));
    final String keyStorePassword = System.getProperty("servers.keystore.password", "changeit");
    /** Where sign-in codes are "texted": one "phone code" line each. */
    final Path smsFile = Paths.get(System.getProperty("servers.sms.file", "target/run/sms.txt"));
    /** The mosquitto binary the chat relay runs; empty: a broker is already running. */
    final String mosquitto = System.getProperty("servers.mosquitto", "/usr/sbin/mosquitto");
    final Path runDir = Paths.get(System.getProperty("servers.run.dir", "target/run"));
    /** How long a PK runs, and its punishment time after it (seconds). */
    final int pkSeconds = Integer.getInteger("servers.pk.seconds", 300);
    final int pkPunishSeconds = Integer.getInteger("servers.pk.punish.seconds", 120);
    /** The phones of the platform's inspectors (comma-separated; none by default): they get the inspection tools. */
    final java.util.List<String> inspectors = java.util.Arrays.asList(System.getProperty("servers.inspectors", "").split(","));
    /** The phones of the one-on-one anchors (comma-separated; none by default): they hold the call privilege. */
    final java.util.List<String> ovoAnchors = java.util.Arrays.asList(System.getProperty("servers.ovo.anchors", "").split(","));
}
