#!/bin/bash
# Starts the toolkit's plug-ins in an Eclipse 3.3 workbench put together from Maven Central jars.
#
#   ide/run.sh [--shot SECONDS [FILE.png]] [ECLIPSE-ARGS...]
#
# 1. installs the Debian packages it needs (xvfb xauth libgtk2.0-0 imagemagick) when they are missing;
# 2. builds the modules of the root pom (mvn package) and copies the Eclipse 3.3 jars (ide/pom.xml);
# 3. lays out ide/target/plugins: the Eclipse jars; one bundle folder per module that has
#    src/main/resources/META-INF/MANIFEST.MF (the module jar unpacked, with that manifest); the
#    modules' third-party jars as bundle com.ibm.nlu.lib; the stand-ins for the IDE application (stubs/ideapp) and the help UI (stubs/helpui);
# 4. writes ide/target/config/config.ini and starts Equinox on the workspace ide/target/workspace
#    (another with -data DIR). Without a DISPLAY it runs under xvfb-run. --shot takes a screenshot of the
#    screen after SECONDS (default file ide/target/shot.png) and then ends the workbench.
# With IDE_LAUNCH_ONLY=1 it only starts again what was laid out before (no packages, build or layout).
set -euo pipefail
ide=$(cd "$(dirname "$0")" && pwd)
main=$(dirname "$ide")
t=$ide/target

shot= shotfile=$t/shot.png
if [ "${1:-}" = --shot ]; then
  shot=$2; shift 2
  case "${1:-}" in *.png) shotfile=$(realpath -m "$1"); shift;; esac
fi

if [ "$(uname -m)" != x86_64 ]; then
  echo "The IDE starts on x86_64 only: Maven Central serves SWT 3.3 (with its GTK natives) for x86_64 alone." >&2
  exit 1
fi

if [ -z "${IDE_LAUNCH_ONLY:-}" ]; then
  # -- 1. Debian packages
  missing=
  for p in xvfb xauth libgtk2.0-0 imagemagick; do
    dpkg -s $p >/dev/null 2>&1 || missing="$missing $p"
  done
  if [ -n "$missing" ]; then
    sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
    $sudo apt-get update -q
    $sudo apt-get install -y -q --no-install-recommends $missing
  fi

  # -- 2. build; the modules' third-party jars go to target/lib, the Eclipse jars to target/plugins
  rm -rf "$t/plugins" "$t/lib" "$t/config"
  mkdir -p "$t/plugins" "$t/lib" "$t/config"
  (cd "$main" && mvn -q -B -Dstyle.color=never package dependency:copy-dependencies -DskipTests -DincludeScope=runtime \
      -DexcludeGroupIds=com.ibm.nlu,org.eclipse,com.ibm.icu,javax.servlet -DoutputDirectory="$t/lib")
  # prependGroupId: org.eclipse:text and org.eclipse.jface:text have the same file name
  mvn -q -B -Dstyle.color=never -f "$ide/pom.xml" dependency:copy-dependencies -Dmdep.prependGroupId=true -DincludeScope=runtime \
      -DoutputDirectory="$t/plugins"

  # -- 3. bundles
  # packages (with classes) under a folder or in a jar, one a line
  packages() {
    if [ -d "$1" ]; then (cd "$1" && find . -name '*.class' | sed 's|^\./||'); else unzip -Z1 "$1"; fi |
      grep '\.class$' | grep -v '^META-INF/' | grep / | sed 's|/[^/]*$||; s|/|.|g' | sort -u
  }
  # manifest header $2 of manifest $1, continuation lines joined
  header() {
    awk -v h="$2:" '/^ / { if (on) v = v substr($0, 2); next } { on = 0 }
      index($0, h) == 1 { on = 1; v = substr($0, length(h) + 1) } END { print v }' "$1" | sed 's/^ *//'
  }
  # "Name: a,b" written as one entry a line
  folded() { printf '%s: %s' "$1" "$(sed 's/$/,/' | tr -d '\n' | sed 's/,$//; s/,/,\n /g')"; echo; }

  # wrap BSN JAR...: a bundle folder plugins/BSN_1.0.0 holding the jars, exporting all their packages
  wrap() {
    local w=$t/plugins/$1_1.0.0; shift
    mkdir -p "$w/META-INF" "$w/lib"
    cp "$@" "$w/lib/"
    {
      echo "Manifest-Version: 1.0"
      echo "Bundle-ManifestVersion: 2"
      echo "Bundle-SymbolicName: $(basename "$w" _1.0.0)"
      echo "Bundle-Version: 1.0.0"
      (cd "$w" && ls lib/*.jar) | folded Bundle-ClassPath
      for j in "$w"/lib/*.jar; do packages "$j"; done | sort -u | folded Export-Package
      echo "DynamicImport-Package: *"
    } > "$w/META-INF/MANIFEST.MF"
  }
  # plain jars among the Eclipse ones (Lucene) become bundles named after the jar
  for j in "$t"/plugins/*.jar; do
    case "$(unzip -p "$j" META-INF/MANIFEST.MF || true)" in *Bundle-SymbolicName:*) continue;; esac
    wrap "$(basename "$j" .jar | sed 's/-[0-9].*//')" "$j" && rm "$j"
  done
  # the modules' third-party jars: one bundle
  if ls "$t"/lib/*.jar >/dev/null 2>&1; then wrap com.ibm.nlu.lib "$t"/lib/*.jar; fi

  # the stand-ins for the IDE application and for the help UI that cheat sheets load, compiled against
  # the Eclipse jars
  for b in ideapp:org.eclipse.ui.ide.application_1.0.0 helpui:org.eclipse.help.ui_3.3.0; do
    app=$t/plugins/${b#*:}
    mkdir -p "$app"
    javac --release 8 -nowarn -encoding UTF-8 -d "$app" -cp "$(ls "$t"/plugins/*.jar | tr '\n' :)" \
        $(find "$main/stubs/${b%%:*}/src/main/java" -name '*.java')
    cp -r "$main/stubs/${b%%:*}/src/main/resources/." "$app/"
  done

  # project modules: the module jar unpacked into a folder, with the manifest of its resources and, when
  # that names none, an Export-Package of all its packages; each id in X-Resource-Bundles gets a bundle
  # holding the same resources (every file but classes, plugin.xml and META-INF)
  for m in $(sed -n 's|.*<module>\(.*\)</module>.*|\1|p' "$main/pom.xml"); do
    d=$main/$m; mf=$d/target/classes/META-INF/MANIFEST.MF
    jar=$(ls "$d"/target/*.jar 2>/dev/null | grep -v -- '-sources.jar\|-tests.jar' | head -1 || true)
    [ -f "$mf" ] && [ -n "$jar" ] || continue
    id=$(header "$mf" Bundle-SymbolicName | sed 's/;.*//; s/ //g')
    b=$t/plugins/${id}_1.0.0
    mkdir -p "$b"
    (cd "$b" && unzip -q -o "$jar" && rm -rf META-INF/maven)
    # jars keep no file modes: scripts and programs (#! or ELF) become executable again
    find "$b" -type f ! -name '*.class' -exec sh -c \
        'case "$(head -c 4 "$1" | tr -d "\000")" in "#!"*|"$(printf "\177ELF")") chmod +x "$1";; esac' _ {} \;
    { sed -e '$a\' "$mf" | grep -v '^\s*$'
      pk=$(packages "$b")
      [ -n "$(header "$mf" Export-Package)" ] || [ -z "$pk" ] || echo "$pk" | folded Export-Package
    } > "$b/META-INF/MANIFEST.MF"
    for alias in $(header "$mf" X-Resource-Bundles | tr ',' ' '); do
      a=$t/plugins/${alias}_1.0.0
      mkdir -p "$a/META-INF"
      (cd "$b" && find . -type f ! -name '*.class' ! -name plugin.xml ! -path './META-INF/*' \
          -exec cp --parents {} "$a/" \;)
      printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-Name: Resources of %s\nBundle-SymbolicName: %s\nBundle-Version: 1.0.0\n' \
          "$id" "$alias" > "$a/META-INF/MANIFEST.MF"
    done
  done

  # the stand-ins' programs (stubs/native/bin) go to the folder bin of their bundle, where the toolkit
  # stand-in runs them from, and their JNI libraries (stubs/target/native) to target/native
  vt=$t/plugins/com.ibm.voicetools.ide_1.0.0
  [ -d "$vt" ] && cp -rp "$main/stubs/native/bin" "$vt/"
  mkdir -p "$t/native"
  cp "$main"/stubs/target/native/*.so "$t/native/" 2>/dev/null || true
  # the libraries the code loads by path from plug-in folders, under the names it loads
  for n in com.ibm.nlutools.utilities:bin/win32/jniparser.dll:libjniparser.so \
      com.ibm.voicetools.engines.wvs:os/win32/x86/libclasser.dll:libclasser.so; do
    IFS=: read -r bundle path lib <<< "$n"
    if [ -d "$t/plugins/${bundle}_1.0.0" ] && [ -f "$t/native/$lib" ]; then
      mkdir -p "$(dirname "$t/plugins/${bundle}_1.0.0/$path")"
      cp "$t/native/$lib" "$t/plugins/${bundle}_1.0.0/$path"
    fi
  done

  # -- 4. config.ini
  {
    echo "eclipse.application=org.eclipse.ui.ide.workbench"
    echo "osgi.ws=gtk"
    echo "osgi.os=linux"
    echo "osgi.arch=x86_64"
    echo "osgi.java.profile=JavaSE-1.6.profile"
    echo "osgi.parentClassloader=ext"
    # the profile's system packages leave out org.w3c.dom.traversal and .ranges, which xerces needs
    echo "org.osgi.framework.bootdelegation=org.w3c.dom.*"
    echo "osgi.bundles.defaultStartLevel=4"
    printf "osgi.bundles="
    sep=
    for p in "$t"/plugins/*; do
      n=$(basename "$p")
      case $n in
        org.eclipse.osgi-*) continue;;
        org.eclipse.equinox.common-*) s=@2:start;;
        org.eclipse.core.runtime-*) s=@start;;
        *) s=;;
      esac
      printf '%sreference:file:%s%s' "$sep" "$n" "$s"
      sep=$',\\\n  '
    done
    echo
  } > "$t/config/config.ini"
fi

# -- 5. start
if [ -z "${DISPLAY:-}" ]; then
  IDE_LAUNCH_ONLY=1 exec xvfb-run -a -s "-screen 0 1280x1024x24" "$0" ${shot:+--shot "$shot" "$shotfile"} "$@"
fi
osgi=$(ls "$t"/plugins/org.eclipse.osgi-*.jar)
data=()
case " $* " in *" -data "*) ;; *) data=(-data "$t/workspace");; esac
# GEF editors' print action asks GTK for its printers; of GTK's print backends only lpr answers here
printf 'gtk-print-backends = "lpr"\n' > "$t/gtkrc"; export GTK2_RC_FILES=$t/gtkrc
export PATH=$t/plugins/com.ibm.voicetools.ide_1.0.0/bin:$PATH LD_LIBRARY_PATH=$t/native${LD_LIBRARY_PATH:+:$LD_LIBRARY_PATH}
# launched through EclipseStarter.main the framework would stay up after File > Exit (osgi.noShutdown)
cmd=(${JAVA:-java} -Djava.library.path="$t/native" -Dosgi.noShutdown=false -jar "$osgi" -configuration "$t/config" "${data[@]}" -consoleLog "$@")
if [ -z "$shot" ]; then
  exec "${cmd[@]}"
fi
"${cmd[@]}" &
pid=$!
sleep "$shot"
import -window root "$shotfile"
echo "screenshot: $shotfile"
kill $pid
wait $pid || true
