#!/usr/bin/env python3
"""Maven generate-sources step (cwd = project dir), argument: the left-out list (or "none").
First it links the sources that the build compiles into target/src: src/main/java less the files that the left-out
list names (one path under src/main/java a line, shell patterns allowed, # comments), plus stubs/java. Input: target/aars.txt (AAR paths in class-path order,
written by dependency:build-classpath). For each AAR: jetify it if its classes still use android.support /
android.arch, unpack it, put classes.jar + libs/*.jar contents into target/classes, make its res/ readable by
aapt v1. Then aapt links app res + all AAR res against framework-res.apk (API 29) + android-extra.apk (lStar,
API 31), writes R.java for the app and every library package, target/resources.ap_, and Robolectric's
com/android/tools/test_config.properties (binary resources)."""
import fnmatch, glob, io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP_PKG = 'com.obbedex.store'
OWN_R_PKGS = ['com.jingchen.pulltorefresh', 'com.obbedex.store.widget.searchbar', 'android.support.v7.appcompat']  # packages whose R the code imports
FW = '/usr/share/android-framework-res/framework-res.apk'
T = os.path.relpath(sys.argv[2]) if len(sys.argv) > 2 else 'target'; U = f'{T}/aar'; CLS = f'{T}/classes'; GEN = f'{T}/generated-sources/r'
EXTRA_ATTRS = {'lStar': ('0x01010647', 'float')}   # public framework attrs newer than API 29 used by AARs


NOISE = re.compile(r'ResourceType W |max res \d+, skipping|^\s*$')   # aapt chatter about the 2nd android package


def run(cmd):
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    out = r.stdout if r.returncode else '\n'.join(l for l in r.stdout.splitlines() if not NOISE.search(l))
    if out.strip(): print(out)
    if r.returncode: sys.exit(f'failed: {" ".join(cmd)[:300]}')


def uses_support_lib(aar):
    if re.search(r'/(androidx|com/google/android/material|com/google/android/exoplayer)/', aar): return False  # androidx keeps a few android.support.* classes; ExoPlayer names one by reflection
    with zipfile.ZipFile(aar) as z:
        if 'classes.jar' not in z.namelist(): return False
        with zipfile.ZipFile(io.BytesIO(z.read('classes.jar'))) as c:
            return any(re.search(rb'android/(support/|arch/persistence/)', c.read(n))
                       for n in c.namelist() if n.endswith('.class'))


def fix_res(d):
    """aapt2-only syntax -> aapt v1: <id>, <macro>, <dimen>NN%, format= on android: attrs inside declare-styleable,
    forward @id/ references (aapt v1 wants @+id/ until the id is defined)."""
    files = glob.glob(f'{d}/res/*/*.xml'); macros = {}
    for p in files:
        if '/values' in p: macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()))
    for p in files:
        s = orig = open(p, encoding='utf-8').read()
        s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], s)
        if '/values' in p:
            s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
            if '/exoplayer-ui-' in p:   # media3-ui defines these enum/flag attrs too and aapt v1 refuses a 2nd definition; styleables keep referring to them
                s = re.sub(r'\n\s*<attr (format="enum" )?name="(artwork_display_mode|bar_gravity|repeat_toggle_modes|resize_mode|show_buffering|surface_type)">.*?</attr>', '', s, flags=re.S)
            s = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
            s = re.sub(r'<declare-styleable.*?</declare-styleable>', lambda m: re.sub(
                r'<attr (format="[^"]*" )?name="(android:[^"]+)" ?(format="[^"]*")?', r'<attr name="\2"', m.group(0)), s, flags=re.S)
        else:
            s = s.replace('"@id/', '"@+id/')
        if s != orig: open(p, 'w', encoding='utf-8').write(s)


def unpack(aar, d):
    shutil.rmtree(d, ignore_errors=True); src = aar
    if uses_support_lib(aar):
        src = d + '.jetified.aar'
        run(['java', '-cp', f'{T}/jetifier/*', 'tools/Jetify.java', aar, src])
    zipfile.ZipFile(src).extractall(d)
    for j in [f'{d}/classes.jar'] + glob.glob(f'{d}/libs/*.jar'):
        if os.path.exists(j):
            with zipfile.ZipFile(j) as z:
                z.extractall(CLS, [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
    fix_res(d)
    open(f'{d}/.done', 'w').close()


def android_extra_apk():
    """A tiny 'android' package (id 0x01) holding public attrs newer than framework-res.apk, for a 2nd -I."""
    out = f'{T}/android-extra/android-extra.apk'
    if os.path.exists(out): return out
    r = f'{T}/android-extra/res/values'; os.makedirs(r, exist_ok=True)
    with open(f'{r}/attrs.xml', 'w') as f:
        f.write('<resources>\n' + ''.join(f'  <attr name="{n}" format="{fm}"/>\n  <public type="attr" name="{n}" id="{i}"/>\n'
                                          for n, (i, fm) in EXTRA_ATTRS.items()) + '</resources>\n')
    with open(f'{T}/android-extra/AndroidManifest.xml', 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run(['aapt', 'package', '-f', '-x', '-M', f'{T}/android-extra/AndroidManifest.xml', '-S', f'{T}/android-extra/res', '-F', out])
    return out


A = '{http://schemas.android.com/apk/res/android}'; TOOLS = '{http://schemas.android.com/tools}'


def merge_manifests(libs, out):
    """Minimal manifest merger: app manifest + <uses-permission> and <application> children of the AAR
    manifests (${applicationId} filled in; same-named elements such as androidx.startup's provider merged)."""
    ET.register_namespace('android', A[1:-1]); ET.register_namespace('tools', TOOLS[1:-1])
    tree = ET.parse('src/main/AndroidManifest.xml'); root = tree.getroot(); app = root.find('application')
    have = {(e.tag, e.get(A + 'name')): e for e in app}
    perms = {e.get(A + 'name') for e in root.findall('uses-permission')}
    for m in libs:
        lib = ET.fromstring(open(m, encoding='utf-8').read().replace('${applicationId}', APP_PKG))
        for p in lib.findall('uses-permission'):
            if p.get(A + 'name') not in perms: perms.add(p.get(A + 'name')); root.insert(0, p)
        for e in (lib.find('application') if lib.find('application') is not None else []):
            key = (e.tag, e.get(A + 'name'))
            if key not in have: have[key] = e; app.append(e); continue
            names = {c.get(A + 'name') for c in have[key]}
            have[key].extend(c for c in e if c.get(A + 'name') not in names)
    for e in root.iter():
        for k in [k for k in e.attrib if k.startswith(TOOLS)]: del e.attrib[k]
    tree.write(out, encoding='utf-8', xml_declaration=True)
    return out


def link_sources(leftout):
    """target/src: a symlink for each source file that the build compiles."""
    pats = [] if leftout == 'none' else [l.split('#')[0].strip() for l in open(leftout, encoding='utf-8')]
    pats = [p for p in pats if p]
    want = {}
    for root in ('src/main/java', 'stubs/java'):
        for f in glob.glob(f'{root}/**/*.*', recursive=True):
            rel = f[len(root) + 1:]
            if f.endswith(('.java', '.kt')) and not (root == 'src/main/java' and any(fnmatch.fnmatch(rel, p) for p in pats)):
                want[f'{T}/src/{rel}'] = os.path.abspath(f)
    for f in glob.glob(f'{T}/src/**/*.*', recursive=True):
        if os.path.islink(f) and want.get(f) != os.readlink(f): os.remove(f)
    for link, src in want.items():
        if not os.path.islink(link):
            os.makedirs(os.path.dirname(link), exist_ok=True); os.symlink(src, link)


def main():
    link_sources(sys.argv[1] if len(sys.argv) > 1 else 'tools/left-out.txt')
    for jar in glob.glob(f'{T}/relocate/butterknife-6*.jar'):   # ButterKnife 6 beside ButterKnife 10, as butterknife6
        if not os.path.exists(f'{CLS}/butterknife6/ButterKnife.class'):
            run(['java', '-cp', f'{T}/jetifier/*', 'tools/Relocate.java', jar, CLS, 'butterknife/', 'butterknife6/'])
    for x in (U, GEN, f'{T}/r-new'): os.makedirs(x, exist_ok=True)
    os.makedirs(f'{CLS}/com/android/tools', exist_ok=True)
    res, pkgs, manifests = ['-S', 'src/main/res'], [], []
    assets = ['-A', 'src/main/assets'] if os.path.isdir('src/main/assets') else []
    for aar in filter(None, open(f'{T}/aars.txt').read().strip().split(os.pathsep)):
        d = f'{U}/{os.path.basename(aar)[:-4]}'
        if not os.path.exists(f'{d}/.done'): unpack(aar, d)
        if os.path.isdir(f'{d}/res') and os.listdir(f'{d}/res'):
            res += ['-S', f'{d}/res']
            pkgs.append(re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml').read()).group(1))
        if os.path.isdir(f'{d}/assets'): assets += ['-A', f'{d}/assets']
        if os.path.exists(f'{d}/AndroidManifest.xml'): manifests.append(f'{d}/AndroidManifest.xml')
    manifest = merge_manifests(manifests, f'{T}/AndroidManifest.xml')
    with open(f'{CLS}/com/android/tools/test_config.properties', 'w') as f:
        f.write(f'android_merged_manifest={os.path.abspath(manifest)}\n'
                f'android_resource_apk={os.path.abspath(T + "/resources.ap_")}\n'
                f'android_custom_package={APP_PKG}\n')
    extra = ':'.join(sorted(set(pkgs + OWN_R_PKGS) - {APP_PKG}))
    inputs = [f for x in ('src/main/res', 'src/main/assets') for f in glob.glob(f'{x}/**', recursive=True) if os.path.isfile(f)]
    stamp = repr([open(f'{T}/aars.txt').read(), open(__file__).read()] + [(f, os.path.getmtime(f)) for f in ['src/main/AndroidManifest.xml'] + inputs])
    if os.path.exists(f'{T}/resources.ap_') and os.path.exists(f'{T}/aapt.stamp') and open(f'{T}/aapt.stamp').read() == stamp:
        return                                   # nothing changed since the last aapt run
    run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--max-res-version', '30',
         '-I', FW, '-I', android_extra_apk(), '-M', manifest, *res, *assets,
         '--extra-packages', extra, '-J', f'{T}/r-new', '-F', f'{T}/resources.ap_'])
    for src in glob.glob(f'{T}/r-new/**/R.java', recursive=True):   # touch only changed R.java: javac stays incremental
        dst = GEN + src[len(f'{T}/r-new'):]
        if not os.path.exists(dst) or open(src, 'rb').read() != open(dst, 'rb').read():
            os.makedirs(os.path.dirname(dst), exist_ok=True); shutil.copyfile(src, dst)
    open(f'{T}/aapt.stamp', 'w').write(stamp)


main()
