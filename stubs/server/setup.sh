#!/usr/bin/env bash
# Run by Maven at generate-test-resources (and by run.sh): makes what the backend stand-in needs in target/:
# a self-signed certificate for the https hosts the app names (stub-server.p12, the server's key), a trust
# store holding it (stub-trust.p12, given to the tests' JVM), and stub-hosts, the hosts file of the tests:
# stubs/server/hosts (every host the app names at 127.0.0.1) and this machine's own name.
set -euo pipefail
cd "$(dirname "$0")/../.."
mkdir -p target
if [ ! -f target/stub-trust.p12 ]; then
    rm -f target/stub-server.p12 target/stub-server.cer
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example \
        -ext SAN=dns:service.example,dns:api.service.example \
        -keystore target/stub-server.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass
    keytool -exportcert -alias stub -keystore target/stub-server.p12 -storepass stubpass -file target/stub-server.cer
    keytool -importcert -noprompt -alias stub -file target/stub-server.cer \
        -keystore target/stub-trust.p12 -storetype PKCS12 -storepass stubpass
fi
cp stubs/server/hosts target/stub-hosts
echo "127.0.0.1 $(hostname)" >> target/stub-hosts
