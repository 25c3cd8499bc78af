#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (cwd = project dir). Argument: ${project.build.directory}.
# Needs Debian packages: aapt, android-framework-res, unzip.
set -euo pipefail
base=$PWD
out=${1:-$base/target}
aars=$out/aar                      # every AAR of the build, copied here by maven-dependency-plugin
src=$out/generated-sources/app     # the single source root that kotlinc and javac compile
apk=$out/resources.ap_             # compiled resources for Robolectric (binary resources mode)
fw=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
[ -f "$manifest" ] || { echo "android-prep.sh: $manifest is missing" >&2; exit 1; }
manifest_package() { sed -n 's/.*\(^\|[[:space:]]\)package="\([^"]*\)".*/\2/p' "$1" | head -1; }

# 1. Source root = symlinks to src/main/java + stubs/, minus the files listed in compile-excludes.txt.
rm -rf "$src" && mkdir -p "$src"
cp -rs "$base/src/main/java/." "$src/"
if [ -f "$base/compile-excludes.txt" ]; then
  while read -r pattern; do
    pattern=${pattern%%[[:space:]]#*}   # a line may end with '  # reason'
    case "$pattern" in ''|'#'*) continue ;; esac
    (cd "$src" && rm -rf -- $pattern)   # unquoted on purpose: shell globs allowed
  done < "$base/compile-excludes.txt"
fi
# after the excludes: a stand-in in stubs/ may take the place of an excluded first-commit file of the same path
if [ -d "$base/stubs" ]; then cp -rs "$base/stubs/." "$src/"; rm -rf "$src/shadows"; fi   # stubs/shadows: tests only

# 2. AARs: unzip each into target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes,
#    which is on kotlinc's and javac's class path and on surefire's test class path. Both compilers
#    rebuild everything on every run anyway (R.java is regenerated), so target/classes starts empty:
#    no classes of removed sources or old library versions survive.
rm -rf "$out/classes" "$aars"/*/ && mkdir -p "$out/classes"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
  done
  # Old aapt (v1) rejects two things newer AARs contain: <id name=".."/> (lifecycle 2.3, savedstate
  # 1.1) and a format on a framework attr (constraintlayout 2.1). Rewrite them.
  for values in "$dir"/res/values*/*.xml; do
    if [ -f "$values" ]; then
      sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
             -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' "$values"
    fi
  done
done
rm -f "$aars"/*.aar   # maven-dependency-plugin copies the current set again next run: no stale AARs

# 3. aapt: R.java for the app and for every AAR package (--extra-packages), plus the resource
#    package that Robolectric loads. App res first: the first -S wins on conflicts.
res=(); if [ -d "$base/src/main/res" ]; then res=(-S "$base/src/main/res"); fi
pkgs=()
for dir in "$aars"/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then   # an AAR whose R.txt is empty has no R class to generate
    pkgs+=("$(manifest_package "$dir/AndroidManifest.xml")")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sed '/^$/d' | sort -u | paste -sd: -)
assets=$base/src/main/assets
assets_args=(); if [ -d "$assets" ]; then assets_args=(-A "$assets"); fi
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" "${assets_args[@]}" \
  -I "$fw" -J "$src" --extra-packages "$extra" -F "$apk"

# 4. Robolectric reads com/android/tools/test_config.properties from the test class path.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_merged_assets=$assets
android_resource_apk=$apk
android_custom_package=$(manifest_package "$manifest")
EOF
