#!/usr/bin/env python3
"""Unpacks the AAR dependencies that Maven copied and links the resources with Debian's aapt.

Usage: aars.py <project dir> <build dir> <framework-res.apk>
- classes.jar and libs/*.jar of the app's AARs go into <build>/classes, of test-only AARs into <build>/test-classes;
- each AAR's res is copied with the three rewrites aapt v1 needs;
- aapt writes R.java for the app and every AAR package into <build>/generated-sources/r and the
  resource package <build>/aapt/resources.ap_ that Robolectric reads.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

project, build, framework = sys.argv[1:4]
aars = os.path.join(build, 'aars')
unpacked = os.path.join(build, 'aar-unpacked')


def unjar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith('/') or name.startswith('META-INF/'):
                continue
            z.extract(name, dest)


def rewrite_res(src, dest):
    for root, _, files in os.walk(src):
        folder = os.path.basename(root)
        for f in files:
            path = os.path.join(root, f)
            out = os.path.join(dest, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<declare-styleable.*?</declare-styleable>',
                              lambda m: re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                                                 lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0)),
                              text, flags=re.S)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(text)


main_names = set()
res_dirs, packages = [], []
for scope in ('main', 'test'):
    for aar in sorted(glob.glob(os.path.join(aars, scope, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        if scope == 'test' and name in main_names:
            continue
        if scope == 'main':
            main_names.add(name)
        dest = os.path.join(unpacked, name)
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest + '.tmp')
            os.rename(dest + '.tmp', dest)
        target = os.path.join(build, 'classes' if scope == 'main' else 'test-classes')
        marker = os.path.join(build, 'aar-markers', scope, name)
        if not os.path.exists(marker):
            for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
                if os.path.exists(jar):
                    unjar(jar, target)
            os.makedirs(os.path.dirname(marker), exist_ok=True)
            open(marker, 'w').close()
        res = os.path.join(dest, 'res')
        if scope == 'main' and os.path.isdir(res) and os.listdir(res):
            fixed = os.path.join(build, 'aar-res', name)
            if not os.path.isdir(fixed):
                rewrite_res(res, fixed)
            res_dirs.append(fixed)
            manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

gen = os.path.join(build, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
os.makedirs(os.path.join(build, 'aapt'), exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(project, 'src', 'main', 'AndroidManifest.xml'),
       '-I', framework, '-S', os.path.join(project, 'src', 'main', 'res')]
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['--extra-packages', ':'.join(sorted(set(packages))), '-J', gen,
        '-F', os.path.join(build, 'aapt', 'resources.ap_')]
sys.exit(subprocess.call(cmd))
