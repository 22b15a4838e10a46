# Stand-in for the Windows launcher that lists the capture devices with "ffmpeg -list_devices true -f dshow -i dummy"
# (run by QueryVideoDevices through cmd.exe). Prints the dshow listing for this host: its video4linux devices and
# its desktop (the "screen-capture-recorder" source), then its sound cards as the audio devices.
tag="[dshow @ $(printf '%016x' $$)]"
echo "$tag DirectShow video devices"
for name in /sys/class/video4linux/*/name; do
	[ -f "$name" ] && echo "$tag  \"$(cat "$name")\""
done
echo "$tag  \"screen-capture-recorder\""
echo "$tag DirectShow audio devices"
for id in /proc/asound/card*/id; do
	[ -f "$id" ] && echo "$tag  \"$(cat "$id")\""
done
echo "dummy: Immediate exit requested"
