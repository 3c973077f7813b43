#!/usr/bin/env bash
# Starts the stand-in servers on this machine: the app's HTTP API (https :443), the live socket
# (wss :8443) and chat (mosquitto :1883 with its relay), all in one JVM (standin.servers.Main).
#
#   bash stubs/servers/start.sh          start (in the background) and wait until they answer
#   bash stubs/servers/start.sh stop     stop the servers this script started
#
# It makes, under stubs/servers/target/run/:
#   hosts             every host name the app's code names -> 127.0.0.1 (for -Djdk.net.hosts.file)
#   servers.p12       a test key and certificate for all those names (keytool, made here)
#   truststore.p12    that certificate alone, for the client JVM's trust store
#   client.options    the JVM options a client run needs to reach the servers
#   servers.log       the servers' log; sms.txt the sign-in codes "sent" ("phone code" lines)
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
run="$here/target/run"
mkdir -p "$run"
pidfile="$run/servers.pid"

if [ "${1:-}" = "stop" ]; then
    if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
        kill "$(cat "$pidfile")"
        echo "stand-in servers stopped"
    fi
    rm -f "$pidfile"
    exit 0
fi
if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    echo "stand-in servers already running (pid $(cat "$pidfile"))"
    exit 0
fi

# Root runs apt-get and binds port 443 itself; another user needs password-less sudo for both
# (or mosquitto installed and net.ipv4.ip_unprivileged_port_start <= 443 set beforehand).
asroot=""
[ "$(id -u)" -eq 0 ] || asroot="sudo -n"
if ! command -v mosquitto >/dev/null 2>&1 && [ ! -x /usr/sbin/mosquitto ]; then
    $asroot apt-get install -y -q mosquitto >/dev/null || { $asroot apt-get update -q >/dev/null && $asroot apt-get install -y -q mosquitto >/dev/null; }
fi
mosquitto_bin="$(command -v mosquitto || echo /usr/sbin/mosquitto)"
if [ -n "$asroot" ] && [ "$(cat /proc/sys/net/ipv4/ip_unprivileged_port_start 2>/dev/null || echo 1024)" -gt 443 ]; then
    $asroot sysctl -q -w net.ipv4.ip_unprivileged_port_start=443 \
        || { echo "port 443 needs root: run as root, or set net.ipv4.ip_unprivileged_port_start=443" >&2; exit 1; }
fi

# Every host the code names (IP literals left out: no run may call those), plus localhost and the
# upload SDK's own hosts (where it asks for the upload host, and where it sends its upload logs).
hosts="$( (echo localhost; echo uc.qbox.me; echo uplog.qbox.me; grep -rhoE "(https?|wss?)://[a-zA-Z0-9.-]+" --include=*.java --include=*.kt "$root/src/main/java" \
    | sed -E 's#^[a-z]+://##' | grep -vE '^[0-9.]+$' | grep '\.') | sort -u)"
{ for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$run/hosts"

# A test certificate for those names, made once per host list.
pass=changeit
sans="$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1"
if [ ! -f "$run/servers.p12" ] || [ "$(cat "$run/sans" 2>/dev/null)" != "$sans" ]; then
    rm -f "$run/servers.p12" "$run/truststore.p12" "$run/servers.crt"
    keytool -genkeypair -alias servers -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
        -ext "SAN=$sans" -keystore "$run/servers.p12" -storetype PKCS12 -storepass $pass -keypass $pass >/dev/null 2>&1
    keytool -exportcert -alias servers -keystore "$run/servers.p12" -storepass $pass -file "$run/servers.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias servers -file "$run/servers.crt" -keystore "$run/truststore.p12" \
        -storetype PKCS12 -storepass $pass >/dev/null 2>&1
    echo "$sans" > "$run/sans"
fi
cat > "$run/client.options" <<EOF
-Djdk.net.hosts.file=$run/hosts
-Djavax.net.ssl.trustStore=$run/truststore.p12
-Djavax.net.ssl.trustStorePassword=$pass
-Djavax.net.ssl.trustStoreType=PKCS12
-Dservers.sms.file=$run/sms.txt
EOF

# Build the module and its class path (offline first; online once for new dependencies).
cd "$root"
mvn -o -q -B compile -pl stubs/servers 2>/dev/null || mvn -q -B compile -pl stubs/servers
mvn -o -q -B dependency:build-classpath -pl stubs/servers -Dmdep.outputFile="$run/classpath.txt" >/dev/null 2>&1 \
    || mvn -q -B dependency:build-classpath -pl stubs/servers -Dmdep.outputFile="$run/classpath.txt" >/dev/null

busy() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
# Stand-in servers another checkout started hold the ports: use them (their run directory is
# their working directory) rather than fail.
if busy 443 && command -v ss >/dev/null; then
    other="$(ss -ltnpH 'sport = :443' 2>/dev/null | grep -o 'pid=[0-9]*' | head -1 | cut -d= -f2)"
    if [ -n "$other" ] && tr '\0' ' ' < "/proc/$other/cmdline" 2>/dev/null | grep -q standin.servers.Main \
        && [ -f "/proc/$other/cwd/client.options" ]; then
        cp "/proc/$other/cwd/client.options" "$run/client.options"
        echo "stand-in servers already running (pid $other, $(readlink "/proc/$other/cwd")); client JVM options in $run/client.options"
        exit 0
    fi
fi
for port in 443 8443; do
    if busy $port; then echo "port $port is taken; the stand-in servers need it" >&2; exit 1; fi
done
# The broker gets 1883, or the next free port when another broker holds it.
mqtt_port=1883
while busy $mqtt_port; do mqtt_port=$((mqtt_port + 1)); done

rm -f "$run/sms.txt"
cd "$run"
nohup java -cp "$here/target/classes:$(cat "$run/classpath.txt")" \
    -Dservers.keystore="$run/servers.p12" -Dservers.keystore.password=$pass \
    -Dservers.sms.file="$run/sms.txt" -Dservers.run.dir="$run" -Dservers.mosquitto="$mosquitto_bin" -Dservers.mqtt.port=$mqtt_port \
    ${SERVERS_OPTS:-} standin.servers.Main > "$run/servers.log" 2>&1 &
echo $! > "$pidfile"
for _ in $(seq 1 60); do
    if grep -q "stand-in servers ready" "$run/servers.log"; then
        echo "stand-in servers running (pid $(cat "$pidfile")); client JVM options in $run/client.options"
        exit 0
    fi
    if ! kill -0 "$(cat "$pidfile")" 2>/dev/null; then
        break
    fi
    sleep 0.5
done
echo "stand-in servers failed to start; see $run/servers.log" >&2
tail -20 "$run/servers.log" >&2
exit 1
