/*
 * Process-wide state kept in public static fields that any class can read or write directly. The
 * two handlers stay null until some code assigns them, and the pending song list starts empty.
 */
package ir.evvovik.music.awatar.Utility;

import android.os.Handler;

import java.util.ArrayList;

public class AppState {
	public static Handler playHandler;
	public static Handler commandHandler;
	public static ArrayList<Song> pendingItems = new ArrayList<>();
	public static int loadCount = 0;
	public static int downloadIndex = 0;
	public static boolean isPlaybackPaused = true;
	public static boolean isActive = true;
	public static boolean isPaused = false;
	public static int pageIndex = 0;
	public static int itemCount = 0;
	public static boolean isLoading = false;
	public static int selectedIndex = 0;
}
