#!/usr/bin/env bash
# Makes the self-signed certificate of the API server stand-in (PushApiServer) for localhost, and
# a trust store that holds it for the app's HTTPS client.  $1 = folder for server.p12 and
# truststore.p12 (both with password changeit). Does nothing when they exist.
set -euo pipefail
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$dir/server.p12" \
  -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
keytool -importcert -noprompt -alias server -file "$dir/server.crt" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit
