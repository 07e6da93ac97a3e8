#!/usr/bin/env bash
# Android part of the Maven build (called by the pom at generate-sources):
#  - unpacks each AAR that Maven copied to target/aars: its classes into target/classes, its res/ into target/aar/<name>;
#  - makes that res/ readable by Debian's aapt v1 (aapt2-only constructs);
#  - links src/main/res and src/main/assets with it against framework-res.apk into target/resources.ap_,
#    generating R for the app, for every package whose R the code imports and for each AAR's package;
#  - compiles R into target/classes and tells Robolectric where the manifest and resources are.
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aar gen=$target/generated-sources/r classes=$target/classes
# Packages of the project whose R the code imports (com.ixtafen.dialog.rate keeps its hand-written R).
packages=com.ixtafen.polyart:com.ixtafen.nodiamond:com.ixtafen.dot2dot:com.zaldelia.svg.factory:com.ixtafen.debugger:com.ixtafen.policy:com.ixtafen.android.feedback:com.ixtafen.glibrary.common:com.ixtafen.analytics.config:com.ixtafen.guoj:com.ixtafen.billing:com.ixtafen.ad.card:com.ixtafen.ads:com.ew.sdk

# A changed set of libraries starts from scratch, so that no class of a dropped one stays behind.
set_now=$(cd "$target/aars" && ls *.aar)
if [ "$set_now" != "$(cat "$aars/.set" 2>/dev/null)" ]; then rm -rf "$aars" "$classes"; fi
mkdir -p "$aars" "$classes"
echo "$set_now" > "$aars/.set"
res_args=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$aars/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g; s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages=$packages:$pkg
done

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_"
javac -nowarn -encoding UTF-8 --release 8 -d "$classes" $(find "$gen" -name R.java)

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixtafen.numbers
PROPS
