#!/bin/bash
# Builds the native stand-ins of stubs/jni (see stubs/jni/README.md) into the folder given first,
# with the JDK given second; each lib<name>.so is made from the <name>/*.c sources beside this script.
set -e
out="$1"; jdk="$2"; here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
for dir in "$here"/*/; do
  [ -d "$dir" ] || continue
  name="$(basename "$dir")"
  ls "$dir"*.c >/dev/null 2>&1 || continue
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$dir"*.c
done
