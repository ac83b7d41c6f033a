#!/usr/bin/env bash
# Starts the stand-ins (S3Proxy for S3, abtest_server.py for the A/B test server) on this machine,
# runs the command given, then stops them. Run from the project's root: bash stubs/with-stubs.sh CMD...
set -euo pipefail
out=target/stubs
mkdir -p "$out/s3/combo-bucket"
if [ ! -f "$out/truststore.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=127.0.0.1 -addext subjectAltName=IP:127.0.0.1 \
    -keyout "$out/key.pem" -out "$out/cert.pem" 2>/dev/null
  openssl pkcs12 -export -in "$out/cert.pem" -inkey "$out/key.pem" -name s3proxy -passout pass:changeit -out "$out/keystore.p12"
  keytool -importcert -noprompt -alias s3proxy -file "$out/cert.pem" -keystore "$out/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
jar=$out/s3proxy-4.1.0-jar-with-dependencies.jar
[ -f "$jar" ] || mvn -q dependency:copy -Dartifact=org.gaul:s3proxy:4.1.0:jar:jar-with-dependencies -DoutputDirectory="$out"
# S3Proxy's filesystem store wants absolute paths.
sed "s#=target/#=$PWD/target/#" stubs/s3proxy.properties > "$out/s3proxy.properties"
java -jar "$jar" --properties "$out/s3proxy.properties" > "$out/s3proxy.log" 2>&1 &
s3=$!
python3 stubs/abtest_server.py 18090 > "$out/abtest.log" 2>&1 &
ab=$!
trap 'kill $s3 $ab 2>/dev/null || true' EXIT
for port in 18443 18090; do
  for _ in $(seq 60); do (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 1; done
done
"$@"
