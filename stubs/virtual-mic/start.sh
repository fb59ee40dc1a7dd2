#!/bin/sh
# Stand-in for a microphone: a PulseAudio null sink "virtual_mic" whose monitor is the default
# capture source. ALSA's default device goes to PulseAudio (libasound2-plugins), so Java Sound's
# mixer "default [default]" records whatever is played into the sink: a WAV given as $1 (looped),
# or speech from say.sh.  Usage: stubs/virtual-mic/start.sh [file.wav]
set -e
SINK=virtual_mic
STATE=/tmp/virtual-mic-$(id -u)
mkdir -p "$STATE"

if ! command -v pulseaudio >/dev/null || ! command -v paplay >/dev/null || ! command -v espeak-ng >/dev/null \
   || [ ! -e /etc/alsa/conf.d/99-pulse.conf ] || ! ls /usr/lib/*/alsa-lib/libasound_module_pcm_pulse.so >/dev/null 2>&1; then
  [ "$(id -u)" = 0 ] || { echo "run as root once to install the packages" >&2; exit 1; }
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends \
    pulseaudio pulseaudio-utils libasound2-plugins espeak-ng
fi

# A running sound server (a desktop's PulseAudio or pipewire-pulse) is reused; else one is started.
if ! pactl info >/dev/null 2>&1; then
  pulseaudio -n --daemonize=yes --exit-idle-time=-1 --log-target=file:"$STATE/pulse.log" \
    -L module-native-protocol-unix
  i=0; until pactl info >/dev/null 2>&1; do i=$((i+1)); [ $i -lt 50 ] || { cat "$STATE/pulse.log" >&2; exit 1; }; sleep 0.1; done
fi
pactl list short sinks | cut -f2 | grep -qx "$SINK" \
  || pactl load-module module-null-sink sink_name=$SINK sink_properties=device.description=Virtual_Microphone >/dev/null
pactl set-default-source $SINK.monitor

if [ -n "$1" ]; then
  [ -f "$STATE/loop.pid" ] && kill -- "-$(cat "$STATE/loop.pid")" 2>/dev/null || true
  WAV=$(readlink -f "$1")
  setsid sh -c "while paplay -d $SINK '$WAV'; do :; done" >/dev/null 2>&1 &
  echo $! > "$STATE/loop.pid"
  echo "looping $WAV into $SINK (stop: kill -- -$(cat $STATE/loop.pid))"
fi
echo "virtual microphone ready: source $SINK.monitor (Java mixer \"default [default]\")"
