#!/usr/bin/env bash
# Starts the server stand-in and the app's launcher activity under Robolectric, printing each screen.
# Usage: ./run-app.sh [old|new [user password]]
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
stubs/server/start.sh
trap 'stubs/server/stop.sh' EXIT
mvn -B test -Dtest=AppRunner -DappVersion="${1:-}" -DappUser="${2:-}" -DappPassword="${3:-}" \
    -DtrimStackTrace=false -Dsurefire.useFile=false 2>&1 | grep -E '^== |Exception|at com\.draretia' || true
