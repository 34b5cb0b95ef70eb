# Unpacks the AARs that Maven copied to target/aar and runs aapt: R classes to target/gen, resources to target/res.apk.
set -e
cd target
mkdir -p classes gen x
S= P=
for a in aar/*.aar; do
  d=x/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    sed -i 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' "$d"/res/values/*.xml
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $S -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk
