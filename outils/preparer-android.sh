#!/usr/bin/env bash
# Prépare pour Maven ce que Gradle ferait pour une appli Android : les classes de chaque AAR
# (copiés dans <cible>/aar) dans <cible>/classes, et celles des AAR des tests dans
# <cible>/test-classes ; leurs ressources et celles de l'appli compilées par l'aapt de Debian en
# <cible>/resources.ap_, les classes R en <cible>/generated-sources/r, et la configuration qui fait
# lire cet apk à Robolectric.
set -euo pipefail
cible=$1
racine=$(pwd)
extraits=$cible/aar-extraits
rm -rf "$extraits" "$cible/generated-sources/r"
mkdir -p "$extraits" "$cible/classes" "$cible/generated-sources/r" "$cible/test-classes/com/android/tools"

# Les sources Kotlin des bibliothèques Nitro de package.json (leur C++ ne se compile pas ici) : le
# moteur et ses vues, et les types générés de la caméra et de l'image, sauf ceux que l'arbre tient.
[ node_modules/.package-lock.json -nt package-lock.json ] ||
  npm ci --ignore-scripts --legacy-peer-deps --no-audit --no-fund
nitro=$cible/generated-sources/nitro
rm -rf "$nitro"
mkdir -p "$nitro/com/margelo/nitro/camera/public"
cp -r node_modules/react-native-nitro-modules/android/core/main/java/. "$nitro"
cp -r node_modules/react-native-nitro-modules/android/src/main/java/com/margelo/nitro/views "$nitro/com/margelo/nitro"
cp node_modules/react-native-vision-camera/android/src/main/java/com/margelo/nitro/camera/public/NativeFrameRenderer.kt \
  "$nitro/com/margelo/nitro/camera/public"
for bibliotheque in react-native-vision-camera react-native-nitro-image; do
  cp -r "node_modules/$bibliotheque/nitrogen/generated/android/kotlin/." "$nitro"
done
(cd src/main/java && find com/margelo -name '*.kt') | while read -r fichier; do rm -f "$nitro/$fichier"; done
# La vue d'image et son gestionnaire, dont rien ici ne se sert, demandent le code de la bibliothèque.
rm -r "$nitro/com/margelo/nitro/image/views"

paquets=(com.margelo.nitro)
ressources=(-S src/main/res -S node_modules/react-native-nitro-modules/android/src/main/res)
for aar in "$cible"/aar/*.aar; do
  dossier=$extraits/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dossier"
  if [ -f "$dossier/classes.jar" ]; then
    unzip -q -o "$dossier/classes.jar" -d "$cible/classes" -x 'META-INF/MANIFEST.MF'
  fi
  if [ -d "$dossier/res" ] && [ -n "$(ls -A "$dossier/res")" ]; then
    # Ce que l'aapt de Debian ne lit pas : <id name="x"/>, et android:lStar, plus récent que
    # framework-res.
    find "$dossier/res" -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    paquets+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dossier/AndroidManifest.xml" | head -n 1)")
    ressources+=(-S "$dossier/res")
  fi
done

# Robolectric's own AARs (androidx.test) go on the test class path only.
for aar in "$cible"/aar-test/*.aar; do
  dossier=$extraits/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" classes.jar -d "$dossier"
  unzip -q -o "$dossier/classes.jar" -d "$cible/test-classes" -x 'META-INF/MANIFEST.MF'
done

aapt package -f -m -J "$cible/generated-sources/r" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${paquets[*]}")" \
  -M src/main/AndroidManifest.xml "${ressources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$cible/resources.ap_"

cat > "$cible/test-classes/com/android/tools/test_config.properties" <<FIN
android_resource_apk=$cible/resources.ap_
android_merged_manifest=$racine/src/main/AndroidManifest.xml
android_custom_package=net.selvolix.app
FIN
