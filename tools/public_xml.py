#!/usr/bin/env python3
"""Pins every resource that ships to the id the committed R.java gives it.

The committed R.java files are the ids' source of truth, and aapt gives a resource that
public.xml does not list the first free slot of its type. This writes res/values/ids.xml (every
id the layouts name) and res/values/public.xml (every resource under res/, with its R.java value).
Run it from the project folder after adding or removing a resource.
"""
import os
import re
import sys

RES = "src/main/res"
R_JAVA = "src/main/java/com/fenvotix/fenvotix/R.java"

ids = {}
kind = None
for line in open(R_JAVA):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

found = set()
layout_ids = set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        text = open(path, encoding="latin-1").read()
        if name in ("ids.xml", "public.xml"):
            continue
        if kind == "values":
            # An attr's enum values are ids too.
            for tag, res in re.findall(r'<(string|color|dimen|style|attr|enum)\s+name="(\w+)"', text):
                found.add(("id" if tag == "enum" else tag, res))
        else:
            found.add((kind, name.split(".")[0]))
            layout_ids.update(re.findall(r'@\+?id/(\w+)', text) if kind == "layout" else [])

layout_ids -= {i for kind, i in found if kind == "id"}
found |= {("id", i) for i in layout_ids}
missing = sorted(r for r in found if r not in ids)
if missing:
    sys.exit("not in R.java (would take a new id): %s" % missing)

with open(os.path.join(RES, "values/ids.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py. -->\n<resources>\n')
    for i in sorted(layout_ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write("</resources>\n")
with open(os.path.join(RES, "values/public.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py: the ids of R.java. -->\n<resources>\n')
    for r in sorted(found, key=lambda r: ids[r]):
        out.write('    <public type="%s" name="%s" id="%s"/>\n' % (r[0], r[1], ids[r]))
    out.write("</resources>\n")
