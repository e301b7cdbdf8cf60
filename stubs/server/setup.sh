#!/usr/bin/env bash
# Run by Maven at generate-test-resources (and by run.sh): makes what the backend stand-in needs in target/:
# a self-signed certificate for the https hosts the app names (stub-server.p12, the server's key), a trust
# store holding it (stub-trust.p12, given to the tests' JVM), and stub-hosts, the hosts file of the tests.
# stub-hosts maps the app's hosts to a loopback address of this work tree's own (127.x.y.1), so that test runs
# in two copies of the project on one machine do not both want port 80 of 127.0.0.1; localhost and this
# machine's name stay 127.0.0.1.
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
sum=$(pwd | cksum | cut -d' ' -f1)
sed "/localhost/! s/^127\.0\.0\.1/127.$((sum % 250 + 1)).$((sum / 250 % 250 + 1)).1/" stubs/server/hosts > target/stub-hosts
echo "127.0.0.1 $(hostname)" >> target/stub-hosts
