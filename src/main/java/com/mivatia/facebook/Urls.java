/*
 * Holds the mobile Facebook addresses for home, friend requests, messages and notifications as
 * static strings, along with short strings for a redirect path, the domain, a bridge name and an
 * undefined marker. None are final, so any code can reassign them.
 */
package com.mivatia.facebook;

public class Urls
{
	public static String facebookHomeUrl = "https://m.facebook.com/home.php?sk=h_chr";

	public static String friendRequestsUrl = "https://m.facebook.com/friends/center/requests/?refid=8";

	public static String messagesUrl = "https://m.facebook.com/messages/?refid=8";

	public static String notificationsUrl = "https://m.facebook.com/notifications.php?refid=8\t";

	public static String friendCenterUrl = "https://m.facebook.com/friends/center/requests/?refid=8";

	public static String redirectPrefix = "l.php?u=";

	public static String facebookDomain = "facebook.com";

	public static String bridgeName = "adv";

	public static String undefinedMarker = "undefined";
}
