#!/bin/sh
# Installs the Open Mind launcher and, when given, the MIME types of .opm and .eopm files.
# Usage: sudo sh install.sh DESKTOP [MIME]
set -e
install -m 644 "$1" /usr/share/applications/open-mind.desktop
if [ -n "$2" ]; then
    install -D -m 644 "$2" /usr/local/share/mime/packages/mivaza.xml
    if command -v update-mime-database >/dev/null 2>&1; then
        update-mime-database /usr/local/share/mime
    fi
fi
if command -v update-desktop-database >/dev/null 2>&1; then
    update-desktop-database /usr/share/applications
fi
