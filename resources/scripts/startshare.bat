# Stand-in for the Windows launcher of the video share, ffmpeg sending a capture device as H.264 over RTP
# (run by startVideo through cmd.exe as: startshare.bat DEVICE DESTINATION). Prints what ffmpeg prints for the
# device and destination, the SDP of the stream last, then streams (waits) until stopshare.bat ends it. A device
# that querydevices.bat does not list fails as in ffmpeg.
device=$1
destination=$2
tag="[dshow @ $(printf '%016x' $$)]"
if ! sh "$(dirname "$0")/querydevices.bat" | sed '/audio devices/q' | grep -qF "\"$device\""; then
	echo "$tag Could not find video device with name [$device] among source devices of type video."
	echo "video=$device: I/O error"
	exit 1
fi
echo "Input #0, dshow, from 'video=$device':"
echo "  Duration: N/A, start: 0.000000, bitrate: N/A"
echo "    Stream #0:0: Video: rawvideo (YUY2 / 0x32595559), yuyv422, 640x480, 30 fps, 30 tbr, 10000k tbn, 30 tbc"
echo "Output #0, rtp, to 'rtp://$destination:9554':"
echo "    Stream #0:0: Video: h264 (libx264), yuv420p, 640x480, q=-1--1, 30 fps, 90k tbn, 30 tbc"
echo "SDP:"
echo "v=0"
echo "o=- 0 0 IN IP4 127.0.0.1"
echo "s=No Name"
echo "c=IN IP4 $destination"
echo "t=0 0"
echo "a=tool:libavformat 56.11.100"
echo "m=video 9554 RTP/AVP 96"
echo "a=rtpmap:96 H264/90000"
echo "a=fmtp:96 packetization-mode=1"
echo
echo $$ > "${TMPDIR:-/tmp}/iws-videoshare.pid"
exec sleep 86400
