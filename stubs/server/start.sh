#!/bin/sh
# Starts the shop server stand-in in the background on HTTPS port 443 (needs root); stop.sh stops it.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
T="$HERE/target"
mkdir -p "$T/classes"
if [ -f "$T/server.pid" ] && kill -0 "$(cat "$T/server.pid")" 2>/dev/null; then
    echo "shop server already running (pid $(cat "$T/server.pid"))"; exit 0
fi
GSON=$(ls "$HOME"/.m2/repository/com/google/code/gson/gson/*/gson-*.jar | grep -v sources | tail -1)
javac -nowarn -encoding UTF-8 -cp "$GSON" -d "$T/classes" "$HERE"/src/*.java

if [ ! -f "$T/server.p12" ]; then
    SAN=$(grep -v '^#' "$HERE/../hosts" | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')ip:127.0.0.1
    keytool -genkeypair -alias shop -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.shop.example" \
        -ext "SAN=$SAN" -keystore "$T/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
fi
if [ ! -f "$T/truststore.p12" ]; then
    keytool -exportcert -rfc -alias shop -keystore "$T/server.p12" -storepass changeit -file "$T/server.cer"
    keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE -importcert -noprompt -alias shop -file "$T/server.cer" -keystore "$T/truststore.p12" \
        -storetype PKCS12 -storepass changeit
fi

: >"$T/sms.log"
ADDR=$(awk '$2 == "www.shop.example" {print $1}' "$HERE/../hosts")
nohup java -Djava.awt.headless=true -Dshop.dir="$T" -Dshop.bind="$ADDR" -cp "$T/classes:$GSON" ShopServer 443 >"$T/server.log" 2>&1 &
echo $! >"$T/server.pid"
i=0
until curl -sk -o /dev/null "https://$ADDR:443/"; do
    i=$((i + 1))
    if [ $i -gt 40 ] || ! kill -0 "$(cat "$T/server.pid")" 2>/dev/null; then
        echo "shop server did not start, see $T/server.log"; cat "$T/server.log"; exit 1
    fi
    sleep 0.5
done
echo "shop server running (pid $(cat "$T/server.pid"))"
