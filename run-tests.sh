#!/usr/bin/env bash
# Builds the app and runs all tests against the shop server stand-in (started here, stopped after).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
stubs/server/start.sh
trap 'stubs/server/stop.sh' EXIT
mvn -B test "$@"
