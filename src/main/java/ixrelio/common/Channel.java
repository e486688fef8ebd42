package ixrelio.common;

/**
 * The game's distribution channel, from the manifest meta-data gt.gameChannel.
 */
public enum Channel {
    GOOGLE_PLAY,
    IXRELIO_OFFICIAL,
}
