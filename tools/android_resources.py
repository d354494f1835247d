#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied, puts their classes on the class paths, merges their
resources and runs Debian's aapt: R for the app and each library, and the resources package
that Robolectric loads.  Usage: android_resources.py <project dir>"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, "target")
merged = os.path.join(target, "aar-res")
shutil.rmtree(merged, ignore_errors=True)
os.makedirs(merged)
packages = []


def rewrite(path, text):
    if "/values" in path:
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'(<attr) format="[^"]*" (name="android:[^"]+")', r'\1 \2', text)
        text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', text)
    else:
        declared = set(re.findall(r'@\+id/(\w+)', text))
        seen = set()
        def mark(m):
            name = m.group(2)
            if m.group(1) == "@+id/":
                seen.add(name)
                return m.group(0)
            if name in declared and name not in seen:
                seen.add(name)
                return "@+id/" + name
            return m.group(0)
        text = re.sub(r'(@\+id/|@id/)(\w+)', mark, text)
    return text


for kind, classes in (("aars", "classes"), ("aars-test", "test-classes")):
    for aar in sorted(glob.glob(os.path.join(target, kind, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        classes_dir = os.path.join(target, classes)
        with zipfile.ZipFile(aar) as z:
            if "classes.jar" in z.namelist():
                jar = os.path.join(target, "aar-jars", name + ".jar")
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, "wb") as f:
                    f.write(z.read("classes.jar"))
                with zipfile.ZipFile(jar) as cj:
                    for entry in cj.namelist():
                        if entry.endswith(".class"):
                            cj.extract(entry, classes_dir)
            if kind != "aars":
                continue
            res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
            if not res:
                continue
            manifest = z.read("AndroidManifest.xml").decode()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            for entry in res:
                folder, file = entry.split("/")[1:3]
                if folder.startswith("values"):
                    file = name + "_" + file
                dest = os.path.join(merged, folder, file)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                data = z.read(entry)
                if file.endswith(".xml"):
                    data = rewrite(dest, data.decode()).encode()
                with open(dest, "wb") as f:
                    f.write(data)

rdir = os.path.join(target, "generated-sources", "r")
os.makedirs(rdir, exist_ok=True)
assets = os.path.join(base, "src", "main", "assets")
if not os.path.isdir(assets):
    assets = os.path.join(target, "assets")
    os.makedirs(assets, exist_ok=True)
subprocess.run(["/usr/bin/aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", os.path.join(base, "src", "main", "res"), "-S", merged, "-A", assets,
                "--extra-packages", ":".join(sorted(set(packages))),
                "-J", rdir, "-F", os.path.join(target, "resources.ap_")], check=True)
