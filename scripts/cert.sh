#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate (target/server.jks) and a trust store that
# holds it (target/truststore.jks), once per build directory.
set -euo pipefail
cd "$(dirname "$0")/../target"
[ -f truststore.jks ] && exit 0
rm -f server.jks server.cer
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.service.example \
    -ext SAN=dns:app.service.example,dns:app2.service.example,dns:tracks.service.example \
    -keystore server.jks -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore server.jks -storepass changeit -file server.cer
keytool -importcert -noprompt -alias server -file server.cer -keystore truststore.jks -storepass changeit
