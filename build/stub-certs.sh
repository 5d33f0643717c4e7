#!/usr/bin/env bash
# Makes what runs and tests need to reach the stand-in servers of stubs/ on this machine: a
# self-signed certificate for their host names, a trust store holding it, and a hosts file that
# maps the host names to 127.0.0.1.  Arg: <target dir>
set -euo pipefail
dir=$1/stub
hosts="panel.example weather.example promo.example api.themoviedb.org image.tmdb.org provider.example"
mkdir -p "$dir"
echo "127.0.0.1 $hosts" > "$dir/hosts"
[ -s "$dir/truststore.p12" ] && exit 0
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
rm -f "$dir/keystore.p12" "$dir/truststore.p12" "$dir/stub.crt"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
  -ext "SAN=${san%,}" -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$dir/keystore.p12" -storepass changeit -rfc -file "$dir/stub.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$dir/stub.crt" -keystore "$dir/truststore.p12" -storetype PKCS12 \
  -storepass changeit >/dev/null 2>&1
