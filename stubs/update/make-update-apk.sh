#!/usr/bin/env bash
# Stand-in for the app's server: builds the update file it serves (enviroment-update.apk), a
# minimal APK of the app's package with a newer versionName and no code, signed (v1+v2) with a
# stand-in release key made afresh here. The key's certificate is kept in release-cert.pem so that
# a test can give the installed app the same signer; the private key is not kept.
# Needs Debian's aapt, keytool and apksigner. Usage: make-update-apk.sh [versionName]
set -eu
D=$(cd "$(dirname "$0")" && pwd)
V=${1:-1.1}
T=$(mktemp -d)
trap 'rm -rf "$T"' EXIT
cat > "$T/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android"
    package="com.welneza.EnvironmentCorp.enviroment" android:versionCode="2" android:versionName="$V">
    <uses-sdk android:minSdkVersion="23" android:targetSdkVersion="34" />
    <application android:label="Enviroment" android:hasCode="false" />
</manifest>
XML
aapt package -f -M "$T/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk -F "$T/unsigned.apk"
keytool -genkeypair -keystore "$T/release.p12" -storetype PKCS12 -storepass stand-in -alias release \
  -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=Server stand-in release key" >/dev/null 2>&1
apksigner sign --ks "$T/release.p12" --ks-pass pass:stand-in --ks-key-alias release \
  --v1-signing-enabled true --v2-signing-enabled true --out "$D/enviroment-update.apk" "$T/unsigned.apk"
{
  echo "Stand-in for the app's server: certificate of the key that signed enviroment-update.apk (made by make-update-apk.sh)."
  keytool -exportcert -rfc -keystore "$T/release.p12" -storepass stand-in -alias release
} > "$D/release-cert.pem"
rm -f "$D/enviroment-update.apk.idsig"
