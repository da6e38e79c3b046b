#!/bin/sh
# Stand-in for the copy script that comes with the distribution of the program being installed:
# copies files/ beside it (a stand-in tree) into DIR, making DIR when needed, and prints what it copies.
# Usage: ./copy-files.sh DIR
mkdir -p "$1" && cp -Rv "$(dirname "$0")/files/." "$1"
