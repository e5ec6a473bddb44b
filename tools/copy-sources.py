#!/usr/bin/env python3
"""Build step: copies the part of src/main/java that is built (tools/sources.txt) to the
directory Kotlin and javac compile. sources.txt holds one path or glob per line, relative to
src/main/java; a line starting with '!' excludes; '#' starts a comment.
Usage: copy-sources.py BASEDIR OUTDIR"""
import fnmatch, os, shutil, sys

base, out = sys.argv[1], sys.argv[2]
src = os.path.join(base, 'src', 'main', 'java')
inc, exc = [], []
for line in open(os.path.join(base, 'tools', 'sources.txt')):
    line = line.split('#', 1)[0].strip()
    if line:
        (exc if line.startswith('!') else inc).append(line.lstrip('!'))
shutil.rmtree(out, ignore_errors=True)
n = 0
for dp, _, fn in os.walk(src):
    for f in fn:
        rel = os.path.relpath(os.path.join(dp, f), src)
        if any(fnmatch.fnmatchcase(rel, p) for p in inc) and not any(fnmatch.fnmatchcase(rel, p) for p in exc):
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(out, rel))
            n += 1
print(f'[copy-sources] {n} files')
