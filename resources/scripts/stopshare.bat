# Stand-in for the Windows launcher that stops the video share (run by stopVideo through cmd.exe): ends the
# stream startshare.bat runs.
pidfile="${TMPDIR:-/tmp}/iws-videoshare.pid"
if [ -f "$pidfile" ]; then
	kill "$(cat "$pidfile")" 2>/dev/null
	rm -f "$pidfile"
	echo "Video share stopped"
else
	echo "No video share running"
fi
