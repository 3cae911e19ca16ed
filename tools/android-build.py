#!/usr/bin/env python3
"""The Android side of the Maven build, which no Maven plugin here does.

Run by the pom (exec-maven-plugin, generate-sources) as
  android-build.py <project dir> <android dir> <main sources dir> <classes dir> <test classes dir>

1. Unpacks the classes of the AARs that the dependency plugin copied to <android dir>/aar (and
   aar-test) into the classes (and test classes) folder, which Maven puts first on the class path:
   Maven puts no AAR on a class path, and a jar that a step of the build writes cannot be a
   dependency, since Maven resolves them all before the first step runs.
2. Unpacks each AAR's resources, with the two changes that Debian's old aapt needs, and builds one
   resource table for the app and its libraries with aapt (ids as res/values/public.xml fixes them),
   into <android dir>/resources.ap_. The libraries' R classes go to the main sources; the app's own
   R.java is the given one.
3. Points Robolectric at the manifest and the resource table (test_config.properties).
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.britedex.forwarder"


def aars(folder):
    return sorted(os.path.join(folder, n) for n in os.listdir(folder) if n.endswith(".aar"))


def unpack_classes(inputs, classes):
    """Unpacks the classes of every AAR (classes.jar and libs/*.jar) into [classes], once for the
    same set of AARs (their file names carry their versions)."""
    stamp = os.path.join(classes, "android-libs.list")
    key = "\n".join(os.path.basename(i) for i in inputs)
    if os.path.exists(stamp) and open(stamp).read() == key:
        return
    for aar in inputs:
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                        jar.extractall(classes, [n for n in jar.namelist() if not n.startswith("META-INF/")
                                                 or n.endswith(".kotlin_module")])
    open(stamp, "w").write(key)


def normalise(text):
    """What Debian's aapt (Android 10) cannot read: `<id name="x"/>` in values files, and the
    API 31 attribute android:lStar, which stays under the field name the library code uses."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    return text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')


def unpack_resources(inputs, res_root):
    """Unpacks each AAR's res/ into res_root/<aar>/ and returns those folders and the packages
    whose R class the library code reads."""
    folders, packages = [], []
    for aar in inputs:
        name = os.path.basename(aar)[:-4]
        target = os.path.join(res_root, name)
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if "R.txt" in names and z.read("R.txt").strip():
                manifest = z.read("AndroidManifest.xml").decode()
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            entries = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if not entries:
                continue
            folders.append(target)
            if os.path.isdir(target):
                continue
            for n in entries:
                path = os.path.join(target, n[len("res/"):])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = z.read(n)
                if n.endswith(".xml"):
                    data = normalise(data.decode("utf-8")).encode("utf-8")
                open(path, "wb").write(data)
    return folders, packages


def main(project, android, main_src, classes, test_classes):
    main_aars, test_aars = aars(os.path.join(android, "aar")), aars(os.path.join(android, "aar-test"))
    unpack_classes(main_aars, classes)
    unpack_classes(test_aars, test_classes)

    folders, packages = unpack_resources(main_aars + test_aars, os.path.join(android, "res"))
    manifest = os.path.join(project, "src/main/AndroidManifest.xml")
    gen = os.path.join(android, "gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(android, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
               "-M", manifest, "-S", os.path.join(project, "src/main/res")]
    for folder in folders:
        command += ["-S", folder]
    command += ["-I", FRAMEWORK_RES, "--extra-packages", ":".join(packages), "-J", gen, "-F", apk]
    subprocess.run(command, check=True)
    # The app's R.java is the given one (its ids are what public.xml makes aapt give).
    shutil.rmtree(os.path.join(gen, *APP_PACKAGE.split(".")))
    shutil.copytree(gen, main_src, dirs_exist_ok=True)

    config = os.path.join(test_classes, "com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write(f"android_merged_manifest={manifest}\n"
                  f"android_resource_apk={apk}\n"
                  f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main(*sys.argv[1:6])
