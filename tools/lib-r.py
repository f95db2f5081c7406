#!/usr/bin/env python3
"""Writes one small R.java per library (AAR) package holding only the symbols of that AAR's R.txt, with the
values aapt gave them in the app's R.txt. Styleable entries of framework attributes that tools/unpack-aars.sh
deleted (newer than framework-res.apk) are put back into their styleable arrays.
Usage: lib-r.py <app R.txt> <aars dir> <out dir>"""
import os, re, sys
from bisect import bisect

FILTERED = {'lStar': 0x01010647}  # android.R.attr values (API 31)

def read(path):
    """{(class, name): value}, {styleable index name: its array} (index lines follow their array)"""
    syms, owner, arr = {}, {}, None
    for line in open(path):
        typ, cls, name, val = line.split(None, 3)
        syms[(cls, name)] = val.strip()
        if typ == 'int[]':
            arr = name
        elif cls == 'styleable':
            owner[name] = arr
    return syms, owner

app_txt, aars, out = sys.argv[1:4]
app, owner = read(app_txt)
libs = {}  # package -> {(class, name)}
for root, dirs, files in os.walk(aars):
    if 'R.txt' in files and 'AndroidManifest.xml' in files:
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(root, 'AndroidManifest.xml')).read()).group(1)
        libs.setdefault(pkg, set()).update(read(os.path.join(root, 'R.txt'))[0])
        dirs[:] = []

for attr, value in FILTERED.items():
    suffix = '_android_' + attr
    for cls, name in sorted(set().union(*libs.values())):
        arr = name[:-len(suffix)]
        if cls != 'styleable' or not name.endswith(suffix) or (cls, name) in app or (cls, arr) not in app:
            continue
        ids = [int(x, 16) for x in re.findall(r'0x[0-9a-f]+', app[(cls, arr)])]
        pos = bisect(ids, value)
        ids.insert(pos, value)
        app[(cls, arr)] = '{ %s }' % ', '.join('0x%08x' % i for i in ids)
        for n, a in owner.items():
            if a == arr and int(app[(cls, n)]) >= pos:
                app[(cls, n)] = str(int(app[(cls, n)]) + 1)
        app[(cls, name)], owner[name] = str(pos), arr

for pkg, names in sorted(libs.items()):
    path = os.path.join(out, *pkg.split('.'), 'R.java')
    if os.path.exists(path):  # one of the app's packages: aapt wrote the full R
        continue
    classes = {}
    for cls, name in names:
        if (cls, name) in app:
            classes.setdefault(cls, []).append(name)
    if not classes:
        continue
    src = ['package %s;' % pkg, 'public final class R {']
    for cls in sorted(classes):
        src.append('  public static final class %s {' % cls)
        for name in sorted(classes[cls]):
            v = app[(cls, name)]
            src.append('    public static final int%s %s = %s;' % ('[]' if v[0] == '{' else '', name, v))
        src.append('  }')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(src + ['}', '']))
