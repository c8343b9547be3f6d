#!/usr/bin/env bash
# Starts the stand-ins (stubs/: WeChat on 443, system services on 9300) and then the service on 8080.
# Build first: mvn -B -DskipTests package
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/genkeys.sh
KEYS="$PWD/stubs/keys"
java -Dlp.keys="$KEYS" -cp "stubs/target/classes:$(cat stubs/target/classpath.txt)" gz.lp.stubs.StubsMain &
STUBS=$!
trap 'kill $STUBS 2>/dev/null' EXIT
java -Dlp.keys="$KEYS" -Djdk.net.hosts.file="$KEYS/hosts" \
     -Djavax.net.ssl.trustStore="$KEYS/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit \
     -jar mall/target/lp-mall-1.0.0.jar "$@"
