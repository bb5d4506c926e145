#!/usr/bin/env bash
# Puts the AARs' classes on the class path and runs Debian's aapt: R classes for the app, its library
# packages and the AARs (androidx.core keeps the given src/main/java/androidx/core/R.java), the resource
# package, and the config through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar/test-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar/unpacked"
res=() packages=com.telvalia.lib.utils:com.telvalia.lib.adnetworks:com.telvalia.lib.marketing
for aar in "$T"/aar/test/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$T/aar/unpacked/$name"
	classes="$T/aar/test-classes"
	[ -e "$T/aar/main/$name.aar" ] && classes="$T/classes"
	rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -x "META-INF/*" -d "$classes" 2>/dev/null
	done
	if [ "$classes" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
		[ "$package" = androidx.core ] || packages="$packages:$package"
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
	--extra-packages "$packages"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.telvalia.dictator
PROPS
