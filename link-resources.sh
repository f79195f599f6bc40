#!/usr/bin/env bash
# Links src/main/res with Debian's aapt2 into target/resources.ap_ (the package Robolectric reads),
# giving every resource the id the committed R.java names (R.java is the R that is compiled).
# Usage: link-resources.sh FRAMEWORK_RES_APK OUT_DIR
set -euo pipefail
framework=$1 out=$2
mkdir -p "$out/res"
awk '/public static final class/ { type = $5 }
	type != "styleable" && /public static final int [A-Za-z0-9_]+=0x/ {
		split($5, f, "[=;]"); print "com.belvovio.venue:" type "/" f[1] " = " f[2] }' \
	src/main/java/com/belvovio/venue/R.java | sort > "$out/res/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$out/res/compiled.zip"
aapt2 link -o "$out/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
	-A src/main/assets --stable-ids "$out/res/stable-ids.txt" --emit-ids "$out/res/emitted-ids.txt" \
	"$out/res/compiled.zip"
stray=$(sort "$out/res/emitted-ids.txt" | comm -23 - "$out/res/stable-ids.txt")
if [ -n "$stray" ]; then
	echo "resources not on R.java's ids:"; echo "$stray"; exit 1
fi
