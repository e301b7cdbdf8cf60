#!/usr/bin/env bash
# Runs the backend stand-in alone on 127.0.0.1, ports 80 and 443 (or those given: run.sh 8080 8443).
# The SMS codes it issues are printed here. Point a JVM at it with -Djdk.net.hosts.file=stubs/server/hosts
# and -Djavax.net.ssl.trustStore=target/stub-trust.p12 -Djavax.net.ssl.trustStorePassword=stubpass.
set -euo pipefail
cd "$(dirname "$0")/../.."
bash stubs/server/setup.sh
gson=${M2_REPO:-$HOME/.m2/repository}/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar
javac -nowarn -encoding UTF-8 -d target/stub-server -cp "$gson" stubs/server/java/stubserver/*.java
exec java -Djdk.net.hosts.file=stubs/server/hosts -cp "target/stub-server:$gson" stubserver.StubServer "$@"
