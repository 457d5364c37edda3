package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The game only declares an
 * array of it and plays its tunes through MMAPI.
 */
public class Sound {
}
