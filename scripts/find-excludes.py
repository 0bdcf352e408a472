#!/usr/bin/env python3
"""Finds the files of src/main/java that do not compile yet and writes them into pom.xml's
excludes and the README (between EXCLUDES-BEGIN and EXCLUDES-END), with the first error of each. Run after `mvn generate-sources`.
A file that fails is left out; then the files that needed it fail in turn, until all compile.
With arguments (path prefixes under src/main/java, e.g. com/mivatec/feature), it writes nothing:
the files they name are kept in however they fail, and their errors go to target/kept-errors.txt,
for work on files that only compile together."""
import os, re, subprocess, sys, tempfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
subprocess.run(['mvn', '-B', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt',
                '-Dmdep.includeScope=provided'], check=True, stdout=subprocess.DEVNULL)
jars = [p for p in open('target/cp.txt').read().strip().split(':') if p.endswith('.jar')]
cp = ':'.join(jars + ['target/aar-classes'])

def sources(d):
    out = []
    for base, _, names in os.walk(d):
        out += [os.path.join(base, n) for n in names if n.endswith('.java')]
    return sorted(out)

main = sources('src/main/java')
extra = sources('stubs/java') + sources('target/generated-sources/r')
keep = tuple('src/main/java/' + a for a in sys.argv[1:])
excluded = set()
why = {}
out = tempfile.mkdtemp()
while True:
    files = [f for f in main if f not in excluded] + extra
    with open(os.path.join(out, 'files'), 'w') as f:
        f.write('\n'.join(files))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '--release', '8', '-encoding', 'UTF-8',
                        '-implicit:none', '-sourcepath', os.path.join(out, 'none'), '-proc:none',
                        '-cp', cp, '-d', os.path.join(out, 'classes'), '@' + os.path.join(out, 'files')],
                       capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', r.stderr, re.M)}
    bad = {os.path.relpath(b, root) for b in bad}
    stray = [b for b in bad if not b.startswith('src/main/java/')]
    if stray:
        sys.stderr.write(r.stderr)
        sys.exit('errors outside src/main/java: ' + ', '.join(sorted(stray)[:10]))
    print(f'{len(files) - len(extra)} files, {len(bad)} fail', flush=True)
    kept = {b for b in bad if keep and b.startswith(keep)}
    if not bad - kept:
        break
    excluded |= bad - kept
    for m in re.finditer(r'^(\S+\.java):\d+: error: (.*)\n(?:.*\n){0,2}?\s*symbol:\s*(.*)$|^(\S+\.java):\d+: error: (.*)$', r.stderr, re.M):
        path = os.path.relpath(m.group(1) or m.group(4), root)
        msg = (m.group(2) + ' ' + m.group(3)) if m.group(1) else m.group(5)
        why.setdefault(path, msg.strip())

if keep:
    errors = [e for e in re.split(r'\n(?=\S+\.java:\d+: )', r.stderr) if os.path.relpath(e.split(':')[0], root) in kept]
    open('target/kept-errors.txt', 'w').write('\n'.join(errors) + '\n')
    print(f'{len(kept)} kept files fail, {len(errors)} errors in target/kept-errors.txt')
    sys.exit(0)
pom = open('pom.xml').read()
lines = ''.join(f'            <exclude>{os.path.relpath(f, "src/main/java")}</exclude>\n' for f in sorted(excluded))
pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
readme = open('README.md').read()
rows = ''.join(f'- `{os.path.relpath(f, "src/main/java")}`: {why[f]}\n' for f in sorted(excluded))
readme = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(<!-- EXCLUDES-END -->)', lambda m: m.group(1) + rows + m.group(2), readme, flags=re.S)
open('README.md', 'w').write(readme)
print(f'{len(main) - len(excluded)} of {len(main)} files compile; {len(excluded)} excluded')
