#!/usr/bin/env python3
"""Lists the resources (R.type.name) that files under the given src/main/java prefixes use and
that the generated R lacks, as `type/name <- files`. Run after `mvn generate-sources`."""
import collections, os, re, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
have = set()
rjava = open('target/generated-sources/r/com/melnetro/android/main/R.java').read()
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    for name in re.findall(r'int(?:\[\])? (\w+)\s*=', block.group(2)):
        have.add((block.group(1), name))
missing = collections.defaultdict(set)
prefixes = tuple('src/main/java/' + a for a in sys.argv[1:]) or ('src/main/java/',)
for base, _, names in os.walk('src/main/java'):
    for n in names:
        path = os.path.join(base, n)
        if not n.endswith('.java') or not path.startswith(prefixes):
            continue
        src = open(path, encoding='utf-8').read()
        for t, name in re.findall(r'(?<![\w.])R\.(\w+)\.(\w+)', src):
            if (t, name) not in have:
                missing[(t, name)].add(n[:-5])
for (t, name), users in sorted(missing.items()):
    print(f'{t}/{name} <- {", ".join(sorted(users))}')
