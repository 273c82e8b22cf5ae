#!/usr/bin/env bash
# Unpacks each AAR that the dependency plugin copied: its classes.jar into the output folder (so they are on
# the compile and test class path), its res/ for aapt. Then makes R.java for the app and every AAR, and the
# resource APK, with Debian's aapt, and the test_config.properties through which Robolectric finds them.
set -euo pipefail
aars="$1"; target="$2"; classes="$3"
gen="$target/generated-sources/r"; res="$target/aar-res"
rm -rf "$gen" "$res"; mkdir -p "$gen" "$res" "$classes" "$target/test-config/com/android/tools"
python3 - "$aars" "$res" "$classes" <<'PY'
import sys, os, io, re, zipfile, glob
aars, res, classes = sys.argv[1:]
for aar in sorted(glob.glob(os.path.join(aars, "*.aar"))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))).extractall(classes)
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not names:
            continue
        package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
        for n in names:
            out = os.path.join(res, name, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(n)
            if "/values" in n:  # aapt here rejects <id name="x"/>; the same as an item of type id
                data = re.sub(rb'<id name="([^"]*)"\s*/>', rb'<item type="id" name="\1"/>', data)
            open(out, "wb").write(data)
        open(os.path.join(res, name + ".package"), "w").write(package)
PY
args=(); pkgs=()
for f in "$res"/*.package; do
  args+=(-S "${f%.package}/res"); pkgs+=("$(cat "$f")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.qualazo.android.sdk
PROPS
