#!/usr/bin/env bash
# Runs the tests: installs chrony, xvfb and xauth when missing, starts chronyd as the NTP server
# on 127.0.0.1 port 123 (it never touches the clock), runs Maven under Xvfb, stops chronyd.
set -u
cd "$(dirname "$0")"
missing=""
command -v chronyd >/dev/null || [ -x /usr/sbin/chronyd ] || missing="$missing chrony"
command -v xvfb-run >/dev/null || missing="$missing xvfb"
command -v xauth >/dev/null || missing="$missing xauth"
if [ -n "$missing" ]; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing || exit 1
fi
tmp=$(mktemp -d)
chmod 755 "$tmp"
PATH="$PATH:/usr/sbin" chronyd -x "local stratum 8" "allow 127.0.0.1" "bindaddress 127.0.0.1" "cmdport 0" "pidfile $tmp/chronyd.pid" || exit 1
xvfb-run -a mvn -B test
rc=$?
[ -f "$tmp/chronyd.pid" ] && kill "$(cat "$tmp/chronyd.pid")"
rm -rf "$tmp"
exit $rc
