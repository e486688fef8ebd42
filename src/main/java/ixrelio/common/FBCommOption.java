package ixrelio.common;

/**
 * What a Facebook community page request is for; sent by name as the "option" parameter.
 */
public enum FBCommOption {
    FANS_COUNT,
    SHARE,
    INVITE,
}
