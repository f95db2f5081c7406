#!/usr/bin/env bash
# 1) unpack the AARs and install their classes.jar locally; 2) aapt, compile, test. Extra args go to both.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -Paars initialize "$@"
mvn -B verify "$@"
