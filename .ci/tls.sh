#!/bin/sh
# Makes the certificate that the stand-in servers of stubs/ serve (target/stubs/tls.jks) and the trust store
# that the test and start JVMs use (target/stubs/trust.jks). Password: changeit.
set -e
d=target/stubs
[ -f $d/trust.jks ] && exit 0
mkdir -p $d
keytool -genkeypair -noprompt -keystore $d/tls.jks -storetype JKS -storepass changeit -keypass changeit \
  -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost, O=Veldania stand-ins" \
  -ext "SAN=dns:*.store.example,dns:store.example,dns:mchat.example,dns:maps.googleapis.com,dns:localhost,ip:127.0.0.1,ip:127.0.0.2"
keytool -exportcert -noprompt -keystore $d/tls.jks -storepass changeit -alias stubs -file $d/stubs.cer
keytool -importcert -noprompt -keystore $d/trust.jks -storetype JKS -storepass changeit -alias stubs -file $d/stubs.cer
