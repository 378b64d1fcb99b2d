// Stand-in for HockeyApp's UpdateActivity (the pre-3.0 HockeySDK the game was written for is not
// served): only the icon setting the game writes.
package net.hockeyapp.android;

public class UpdateActivity {

    public static int iconDrawableId = 0;
}
