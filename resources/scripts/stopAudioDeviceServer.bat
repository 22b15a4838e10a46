# Stand-in for the Windows launcher that stops the audio device server (run by audioDeviceServer through cmd.exe as:
# stopAudioDeviceServer.bat ID): ends the server startAudioDeviceServer.bat ID started.
pidfile="${TMPDIR:-/tmp}/iws-audiodevice-$1.pid"
if [ -f "$pidfile" ]; then
	kill "$(cat "$pidfile")" 2>/dev/null
	rm -f "$pidfile"
	echo "Audio device server $1 stopped"
else
	echo "No audio device server $1"
fi
