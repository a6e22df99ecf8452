#!/usr/bin/env bash
# Start: builds the app, starts the stand-in news server (stubs/server), runs the app under
# Robolectric from the launcher activity the manifest names, prints what the home screen shows,
# saves its picture to target/home.png, then stops the server.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
node stubs/server/server.js > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=AppStart > target/start.log 2>&1 || { tail -50 target/start.log; exit 1; }
cat target/home.txt
echo "截图: target/home.png"
