#!/usr/bin/env python3
"""Build step: writes <res>/values/public.xml, pinning every resource that res/ defines to the id
that the app's own R.java gives it, so that aapt's resource table matches R.java.
Usage: public_xml.py R.java RES_DIR"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res = sys.argv[1], sys.argv[2]
ids, kind = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static final int (\w+)=(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

VALUE_TAGS = {'string': 'string', 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr'}
defined, plus_ids = set(), set()
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind == 'values':
            for el in ET.parse(path).getroot():
                tag = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(el.tag)
                if tag and el.get('name'):
                    defined.add((tag, el.get('name')))
            continue
        defined.add((kind, name.split('.')[0]))
        if name.endswith('.xml'):
            plus_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))

out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
out += ['    <item type="id" name="%s"/>' % n for n in sorted(plus_ids) if ('id', n) not in defined]
defined.update(('id', n) for n in plus_ids)
out += ['    <public type="%s" name="%s" id="%s"/>' % (k, n, ids[(k, n)])
        for k, n in sorted(defined) if (k, n) in ids]
out.append('</resources>')
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
with open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('\n'.join(out) + '\n')
