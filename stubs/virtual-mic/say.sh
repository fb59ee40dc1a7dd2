#!/bin/sh
# Stand-in for a person speaking into the microphone: speaks the words with espeak-ng into a WAV
# and plays it into the virtual microphone's sink (start.sh first).  Usage: stubs/virtual-mic/say.sh "some words"
set -e
WAV=$(mktemp --suffix=.wav)
trap 'rm -f "$WAV"' EXIT
espeak-ng -w "$WAV" "$*"
paplay -d virtual_mic "$WAV"
