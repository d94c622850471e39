#!/usr/bin/env python3
"""Compiles with nothing left out but the files that stay out for good, and prints each source file's errors, to share out the work by file and watch the
count fall.  Usage: python3 tools/errors.py [BUILD_DIR] [PATH_PREFIX ...]
BUILD_DIR (default target-errors) is a build folder of its own, so that several of these can run beside the real build.
PATH_PREFIX limits the printout to files under src/main/java whose path starts with it (all files are compiled).
Kotlin's errors come from the Maven build (kotlinc reads the Java sources too); Java's from javac run over every Java
file against the libraries, R and whatever Kotlin classes the last good Kotlin build left, so while Kotlin fails,
Java files see no Kotlin class: read their "cannot find symbol" for a Kotlin class as noise."""
import collections, glob, os, re, subprocess, sys

args = sys.argv[1:]
out = os.path.abspath(args.pop(0) if args and not args[0].startswith('src/') else 'target-errors')
prefixes = [p if p.startswith('src/') else 'src/main/java/' + p for p in args]
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
errors = collections.defaultdict(list)


def own(path):
    """target/src/<rel> (a link) -> src/main/java/<rel> or stubs/java/<rel>"""
    path = path.replace('file://', '')
    return os.path.relpath(os.path.realpath(path)) if os.path.islink(path) else os.path.relpath(path)


# the files that stay out for good (the part of the left-out list above its "not yet compiling" line) stay out here too
os.makedirs(out, exist_ok=True)
with open('tools/left-out.txt', encoding='utf-8') as f:
    kept_out = f.read().split('# --- not yet compiling ---')[0]
with open(f'{out}/left-out-for-good.txt', 'w', encoding='utf-8') as f:
    f.write(kept_out)
mvn = subprocess.run(['mvn', '-q', '-o', 'compile', f'-Dleftout={out}/left-out-for-good.txt', f'-Dbuilddir={out}', '-Dmaven.main.skip=false'],
                     stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True).stdout
for m in re.finditer(r'ERROR\S* (file://)?(/\S+?\.kt):(\d+):(\d+) (.*)', mvn):
    errors[own(m.group(2))].append(f'{m.group(3)}:{m.group(4)} {m.group(5)}')
if not os.path.exists(f'{out}/cp.txt'):
    subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', f'-Dmdep.outputFile={out}/cp.txt',
                    '-Dmdep.excludeTypes=aar', f'-Dbuilddir={out}'], check=True)
sources = glob.glob(f'{out}/src/**/*.java', recursive=True) + glob.glob(f'{out}/generated-sources/r/**/*.java', recursive=True)
with open(f'{out}/javac-files.txt', 'w') as f:
    f.write('\n'.join(sources))
os.makedirs(f'{out}/javac-classes', exist_ok=True)
javac = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-encoding', 'UTF-8', '--release', '17',
                        '-d', f'{out}/javac-classes', '-cp', f'{out}/classes:' + open(f'{out}/cp.txt').read().strip(),
                        f'@{out}/javac-files.txt'], stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True).stdout
for m in re.finditer(r'^(\S+?\.java):(\d+): error: (.*)', javac, re.M):
    errors[own(m.group(1))].append(f'{m.group(2)} {m.group(3)}')
if 'ERROR' in mvn and not any(f.endswith('.kt') for f in errors):
    print(mvn[-3000:])
shown = {f: e for f, e in errors.items() if not prefixes or any(f.startswith(p) for p in prefixes)}
for f in sorted(shown):
    print(f'== {f} ({len(shown[f])})')
    for e in shown[f][:60]:
        print('   ' + e)
print(f'{sum(map(len, shown.values()))} errors in {len(shown)} files shown; '
      f'{sum(map(len, errors.values()))} errors in {len(errors)} files in all')
