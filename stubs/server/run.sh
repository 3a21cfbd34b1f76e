#!/bin/bash
# Starts or stops the replacement backend (server.py) on port 443 of a loopback address of this
# checkout's own (127.0.0.x, so that checkouts side by side don't meet). "start" makes, once, its
# self-signed certificate for the app's hosts, a trust store holding it and a hosts file mapping
# those hosts to this machine (both for the JVM: jdk.net.hosts.file, javax.net.ssl.trustStore),
# all in target/server. "start maven" ties the server to the calling process (Maven): it stops
# when that ends.
set -e
cd "$(dirname "$0")/../.."
D=$PWD/target/server
HOSTS="registration.example leads.example api.example data.example"
ADDR=127.0.0.$(( $(echo -n "$PWD" | cksum | cut -d' ' -f1) % 250 + 2 ))
case "$1" in
start)
  mkdir -p $D
  if [ ! -f $D/truststore.p12 ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=registration.example" \
      -addext "subjectAltName=$(printf 'DNS:%s,' $HOSTS | sed 's/,$//')" \
      -keyout $D/key.pem -out $D/cert.pem 2>/dev/null
    keytool -importcert -noprompt -alias backend -file $D/cert.pem -keystore $D/truststore.p12 \
      -storetype PKCS12 -storepass changeit >/dev/null
  fi
  echo "$ADDR $HOSTS" > $D/hosts
  if [ -f $D/pid ] && kill -0 $(cat $D/pid) 2>/dev/null; then exit 0; fi
  nohup python3 stubs/server/server.py --host $ADDR --cert $D/cert.pem --key $D/key.pem --state $D \
    ${2:+--parent $PPID} > $D/server.log 2>&1 &
  echo $! > $D/pid
  for i in $(seq 50); do
    (exec 3<>/dev/tcp/$ADDR/443) 2>/dev/null && exit 0
    sleep 0.2
  done
  cat $D/server.log; exit 1;;
stop)
  [ -f $D/pid ] && kill $(cat $D/pid) 2>/dev/null; rm -f $D/pid;;
*)
  echo "usage: run.sh start [maven] | stop"; exit 2;;
esac
