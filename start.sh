#!/usr/bin/env bash
# Starts the app in its host, Robolectric (stubs/java/device/StartApp.kt), and prints its screen.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -Paars initialize "$@"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
