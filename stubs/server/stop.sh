#!/bin/sh
# Stops the shop server stand-in started by start.sh (by its own process id).
T="$(cd "$(dirname "$0")" && pwd)/target"
[ -f "$T/server.pid" ] || { echo "shop server not running"; exit 0; }
PID=$(cat "$T/server.pid")
kill "$PID" 2>/dev/null && while kill -0 "$PID" 2>/dev/null; do sleep 0.2; done
rm -f "$T/server.pid"
echo "shop server stopped"
