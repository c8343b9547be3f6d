#!/usr/bin/env bash
# Stand-in for WeChat's servers, for local runs and tests: makes the keys and certificates that the
# WeChat stand-in and the service share (TLS, merchant and platform key pairs, wxpay.properties).
# Writes to $(dirname "$0")/keys (never committed); does nothing when keys/wxpay.properties exists.
set -euo pipefail

KEYS="$(cd "$(dirname "$0")" && pwd)/keys"
[ -f "$KEYS/wxpay.properties" ] && exit 0

mkdir -p "$KEYS"
exec 9>"$KEYS/.lock"
flock 9
[ -f "$KEYS/wxpay.properties" ] && exit 0

TMP="$(mktemp -d "$KEYS/.tmp.XXXXXX")"
trap 'rm -rf "$TMP"' EXIT
cd "$TMP"

# TLS certificate for both WeChat hosts and localhost, plus a trust store holding it
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout tls_key.pem -out tls_cert.pem \
  -subj "/CN=api.weixin.qq.com" \
  -addext "subjectAltName=DNS:api.weixin.qq.com,DNS:api.mch.weixin.qq.com,DNS:localhost,IP:127.0.0.1" \
  -addext "basicConstraints=critical,CA:TRUE" 2>/dev/null
openssl pkcs12 -export -inkey tls_key.pem -in tls_cert.pem -name wechat -out tls.p12 -passout pass:changeit
keytool -importcert -noprompt -alias wechat -file tls_cert.pem -keystore truststore.p12 \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1

echo "127.0.0.1 api.weixin.qq.com api.mch.weixin.qq.com localhost" > hosts

# merchant key pair (the service signs requests) and platform key pair (the stand-in signs answers)
openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out apiclient_key.pem 2>/dev/null
openssl pkey -in apiclient_key.pem -pubout -out apiclient_pub.pem
openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out platform_key.pem 2>/dev/null
openssl pkey -in platform_key.pem -pubout -out pub_key.pem

V3KEY="$(openssl rand -base64 96 | tr -dc 'A-Za-z0-9')"
{
  echo "wx.pay.api-v3-key=${V3KEY:0:32}"
  echo "wx.pay.merchant-serial-number=$(openssl rand -hex 20 | tr 'a-f' 'A-F')"
  echo "wx.pay.pub-key-id=PUB_KEY_ID_$(od -An -N8 -tu8 /dev/urandom | tr -d ' ')"
} > wxpay.properties

rm -f tls_key.pem
mv tls_cert.pem tls.p12 truststore.p12 hosts apiclient_key.pem apiclient_pub.pem platform_key.pem pub_key.pem "$KEYS/"
mv wxpay.properties "$KEYS/"
echo "genkeys: wrote $KEYS"
