#!/usr/bin/env bash
# Builds everything and runs all tests. Installs Debian's aapt, android-framework-res and unzip
# where they are missing, and starts the stand-in servers the tests need.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
# The stand-in servers (stubs/servers) for the tests that talk to the app's servers; they are
# stopped again at the end unless they were running before. Those tests are skipped without them.
opts=""
# The phone the one-on-one anchor's test signs in with holds the call privilege.
export SERVERS_OPTS="-Dservers.ovo.anchors=13800000035 ${SERVERS_OPTS:-}"
if bash stubs/servers/start.sh | tee /tmp/standin-servers.$$; then
    grep -q "already running" /tmp/standin-servers.$$ || trap 'bash stubs/servers/start.sh stop' EXIT
    opts="$(tr '\n' ' ' < stubs/servers/target/run/client.options)"
else
    echo "stand-in servers did not start: the tests that need them are skipped" >&2
fi
rm -f /tmp/standin-servers.$$
mvn -B test -Dservers.opts="$opts" "$@"
