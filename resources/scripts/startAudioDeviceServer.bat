# Stand-in for the Windows launcher of the audio device server (run by audioDeviceServer through cmd.exe as:
# startAudioDeviceServer.bat ID). Starts, in the background, a server on 127.0.0.1:6090 that tells the connected
# client (audioSocketConnection) of each sound device added to or removed from this host, one line each:
# <Response><Event>DeviceChanged</Event><Name>device</Name></Response>. stopAudioDeviceServer.bat ID ends it.
perl -MIO::Socket::INET -e '
	$SIG{PIPE} = "IGNORE";
	sub devices { my %d = map { $_ => 1 } glob("/dev/snd/*"); \%d }
	my $server = IO::Socket::INET->new(LocalAddr => "127.0.0.1", LocalPort => 6090, Listen => 1, ReuseAddr => 1) or die "$!\n";
	while (my $client = $server->accept) {
		$client->autoflush(1);
		my $known = devices();
		while (sleep 1) {
			my $now = devices();
			my @changed = grep { !($known->{$_} && $now->{$_}) } keys %$known, keys %$now;
			$known = $now;
			print $client "<Response><Event>DeviceChanged</Event><Name>$_</Name></Response>\n" or last for @changed;
			last unless $client->connected;
		}
	}' > /dev/null 2>&1 &
echo $! > "${TMPDIR:-/tmp}/iws-audiodevice-$1.pid"
echo "Audio device server $1 started"
