// Stand-in for Google Play Games services (play-services-games, not served by any registry here):
// the signed-in player, of which the project reads only the display name.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
