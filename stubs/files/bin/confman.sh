#!/bin/sh
# Stand-in for the installed program's start script, copied by copy-files.sh.
echo "This is a stand-in for the installed program's start script."
