/*
 * Turns server JSON into the app's list models. Each method reads one named array from its input
 * and builds ConcertInfo, SimpleItem, NotificationEntry or tab objects from fixed keys. JSON
 * errors are caught inside each method, so callers get a possibly partial or empty list instead of
 * an exception. Several methods flatten nested data into one list, marking header rows with fixed
 * ids (0 or 7) so the rows that follow can be told apart. The three first-page methods share one
 * layout of boxes, each with a "more" link, item wrappers and a category list.
 */
package ir.evvovik.music.awatar.Utility;

import ir.evvovik.music.awatar.Game.GameItem;
import ir.evvovik.music.awatar.MainPage.ArtistInfo;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.NotificationEntry;
import ir.evvovik.music.awatar.MainPage.SimpleItem;
import ir.evvovik.music.awatar.MusicTab.data.MusicTabData;
import ir.evvovik.music.awatar.VideoTab.model.VideoTabModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Each element is parsed in its own try, so an element missing "Name" or "ArtistId" is skipped
	 * and the loop goes on. For example, with three elements where the second lacks "Name", the
	 * list holds the first and the third.
	 */
	public static ArrayList<SimpleItem> parseTrackList(JSONArray arr) {
		ArrayList<SimpleItem> map = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				JSONObject item = arr.getJSONObject(i);
				SimpleItem track = new SimpleItem();
				track.setTitle(item.getString("Name"));
				track.setId(item.getInt("ArtistId"));
				map.add(track);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Reads the parent's "RelatedList". A single try wraps the whole loop, so the first bad
	 * element ends parsing and the items already added are returned.
	 */
	public static ArrayList<ConcertInfo> parseRelatedList(JSONObject parent) {
		ArrayList<ConcertInfo> map = new ArrayList<>();
		try {
			JSONArray arr = parent.getJSONArray("RelatedList");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				ConcertInfo track = new ConcertInfo();
				track.setParentId(item.getInt("Id"));
				// The id is fixed at 1 for every related item, while the server's Id is kept as
				// parentId.
				track.setId(1);
				track.setTitle(item.getString("Title"));
				track.setImageUrl(item.getString("ImageUrl"));
				// IsPrivate is stored as downloadable and HasDownload as favorite; the other
				// parsers in this class map these two keys the same way.
				track.setDownloadable(item.getBoolean("IsPrivate"));
				track.setFavorite(item.getBoolean("HasDownload"));
				map.add(track);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Flattens "Listmusic" groups into one list. Each group adds a header row with id 0, followed
	 * by its wrappers, whose id comes from Type. Two groups with 2 and 3 wrappers give 7 rows:
	 * header, 2 rows, header, 3 rows.
	 */
	public static ArrayList<ConcertInfo> parseListMusic(JSONObject parent) {
		ArrayList<ConcertInfo> map = new ArrayList<>();
		try {
			JSONArray arr = parent.getJSONArray("Listmusic");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				ConcertInfo track = new ConcertInfo();
				track.setTitle(item.getString("Title"));
				track.setId(0);
				map.add(track);
				// The header is already in the list here, so a group missing ListBoxWrapers leaves
				// a header with no rows, and parsing stops.
				JSONArray arr2 = item.getJSONArray("ListBoxWrapers");
				for (int j = 0; j < arr2.length(); j++) {
					JSONObject item2 = arr2.getJSONObject(j);
					ConcertInfo track2 = new ConcertInfo();
					track2.setTitle(item2.getString("Title"));
					track2.setId(item2.getInt("Type"));
					track2.setParentId(item2.getInt("Id"));
					track2.setDate(item2.getString("SubTitle"));
					// optString turns a missing ImageUrl into an empty string instead of aborting.
					// The other keys are required, and any miss silently ends parsing, keeping the
					// rows read so far.
					track2.setImageUrl(item2.optString("ImageUrl"));
					track2.setDownloadable(item2.getBoolean("IsPrivate"));
					track2.setFavorite(item2.getBoolean("HasDownload"));
					map.add(track2);
				}
			}
		} catch (JSONException e) {
		}
		return map;
	}

	/**
	 * Reads flat "ListWrapers" rows. ArtistId is stored through setDuration and FileName through
	 * setDescription, and the row's id comes from Type. Any exception, not just a JSON one,
	 * silently ends the loop.
	 */
	public static ArrayList<ConcertInfo> parseListWrappers(JSONObject parent) {
		ArrayList<ConcertInfo> map = new ArrayList<>();
		try {
			JSONArray arr = parent.getJSONArray("ListWrapers");
			for (int j = 0; j < arr.length(); j++) {
				JSONObject item2 = arr.getJSONObject(j);
				ConcertInfo track2 = new ConcertInfo();
				track2.setImageUrl(item2.optString("ImageUrl"));
				track2.setTitle(item2.getString("Title"));
				track2.setParentId(item2.getInt("Id"));
				track2.setDate(item2.getString("SubTitle"));
				track2.setDuration(item2.getInt("ArtistId"));
				track2.setDescription(item2.getString("FileName"));
				track2.setId(item2.getInt("Type"));
				track2.setDownloadable(item2.getBoolean("IsPrivate"));
				track2.setFavorite(item2.getBoolean("HasDownload"));

				map.add(track2);
			}
		} catch (Exception e) {
		}
		return map;
	}

	public static ArrayList<ConcertInfo> parseSearchBoxes(JSONObject parent) {
		ArrayList<ConcertInfo> map = new ArrayList<>();
		try {
			JSONArray arr = parent.getJSONArray("ListSearchBoxs");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);

				// Each search box adds a header row with id 7 that carries the box's MoreButton as
				// an ArtistInfo, then one row per wrapper. The header is added before the wrappers
				// are read, so a failure inside them leaves a header with fewer rows than the
				// server sent.
				ConcertInfo parentItem = new ConcertInfo();
				parentItem.setId(7);
				parentItem.setTitle(item.getString("BoxTitle"));
				ArtistInfo artist = new ArtistInfo();
				JSONObject more = item.getJSONObject("MoreButton");
				artist.setId(more.getInt("Id"));
				// In the MoreButton data, Tag goes to name.
				artist.setOrder(more.getInt("Order"));
				artist.setName(more.getString("Tag"));
				artist.setType(more.getInt("Type"));

				parentItem.setArtist(artist);
				map.add(parentItem);

				JSONArray arr2 = item.getJSONArray("ListBoxWrapers");
				for (int j = 0; j < arr2.length(); j++) {
					ConcertInfo track2 = new ConcertInfo();
					JSONObject item2 = arr2.getJSONObject(j);
					track2.setImageUrl(item2.optString("ImageUrl"));
					track2.setTitle(item2.getString("Title"));
					track2.setParentId(item2.getInt("Id"));
					track2.setDate(item2.getString("SubTitle"));
					track2.setDuration(item2.getInt("ArtistId"));
					track2.setDescription(item2.getString("FileName"));
					track2.setId(item2.getInt("Type"));
					track2.setDownloadable(item2.getBoolean("IsPrivate"));
					track2.setFavorite(item2.getBoolean("HasDownload"));

					map.add(track2);
				}
			}
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * Builds one MusicTabData per "ListFirstPageBoxs" entry, with its more link, songs and
	 * categories. A JSONException anywhere ends the loop. The box being read is dropped, because
	 * it is added only at the end, and earlier boxes are kept.
	 */
	public static List<MusicTabData> parseMusicFirstPageBoxes(JSONObject parent) {
		List<MusicTabData> map = new ArrayList<>();
		try {
			JSONArray arr = parent.getJSONArray("ListFirstPageBoxs");
			for (int i = 0; i < arr.length(); i++) {
				MusicTabData tab = new MusicTabData();

				JSONObject item = arr.getJSONObject(i);
				tab.title = item.getString("Title");
				tab.bannerUrl = item.getString("ImgBanner");

				JSONObject more = item.getJSONObject("MoreButton");
				ArtistInfo cover = new ArtistInfo();
				cover.setType(more.getInt("Type"));
				cover.setName(more.getString("Tag"));
				cover.setId(more.getInt("Id"));
				cover.setOrder(more.getInt("Order"));
				tab.moreLink = cover;

				// 1 for the first box, 3 for the last, 2 for the others
				if (i == 0) {
					// With three boxes the positions are 1, 2, 3. A single box gets 1 because the
					// i == 0 test runs first, and two boxes get 1 and 3.
					tab.boxPosition = 1;
				} else if (i == arr.length() - 1) {
					tab.boxPosition = 3;
				} else {
					tab.boxPosition = 2;
				}

				JSONArray arr2 = item.getJSONArray("ListBoxWrapers");
				ArrayList<ConcertInfo> songs = new ArrayList<>();
				for (int j = 0; j < arr2.length(); j++) {
					JSONObject item2 = arr2.getJSONObject(j);
					ConcertInfo track2 = new ConcertInfo();
					track2.setParentId(item2.getInt("Id"));
					// Songs in the first and last boxes get id 1 and 3 whatever their Type; only
					// middle boxes keep the server's Type.
					if (i == 0) {
						track2.setId(1);
					} else if (i == arr.length() - 1) {
						track2.setId(3);
					} else {
						track2.setId(item2.getInt("Type"));
					}
					track2.setTitle(item2.getString("Title"));
					track2.setDate(item2.getString("SubTitle"));
					track2.setRating(item2.getInt("SubType"));
					track2.setDownloadable(item2.getBoolean("IsPrivate"));
					track2.setFavorite(item2.getBoolean("HasDownload"));
					track2.setImageUrl(item2.getString("ImageUrl"));
					songs.add(track2);
				}

				// ListCat keys are mapped as follows: Id to type, ImageUrl to title, Order to
				// viewed, Title to text and Type to parentId.
				ArrayList<NotificationEntry> albums = new ArrayList<>();
				JSONArray arr3 = item.getJSONArray("ListCat");
				for (int k = 0; k < arr3.length(); k++) {
					JSONObject item3 = arr3.getJSONObject(k);
					NotificationEntry entry = new NotificationEntry();
					entry.setType(item3.getInt("Id"));
					entry.setTitle(item3.getString("ImageUrl"));
					entry.setViewed(item3.getInt("Order"));
					entry.setText(item3.getString("Title"));
					entry.setParentId(item3.getInt("Type"));
					albums.add(entry);
				}
				// A box is kept if it has songs, categories or a banner. getString reads a JSON
				// null banner as the text "null", so that string counts as no banner. boxPosition
				// was set from the index before this filter, so a dropped last box leaves no entry
				// with position 3.
				if (songs.size() != 0 || albums.size() != 0 || !tab.bannerUrl.equals("null")) {
					tab.songs = songs;
					tab.albums = albums;
					map.add(tab);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}



	/**
	 * Same rules as parseMusicFirstPageBoxes. Here the banner goes to bannerUrl and the box title to
	 * title.
	 */
	public static List<VideoTabModel> parseVideoFirstPageBoxes(JSONObject parent) {
		List<VideoTabModel> map = new ArrayList<>();
		try {
			JSONArray arr = parent.getJSONArray("ListFirstPageBoxs");
			for (int i = 0; i < arr.length(); i++) {
				VideoTabModel tab = new VideoTabModel();

				JSONObject item = arr.getJSONObject(i);
				tab.title = item.getString("Title");
				tab.bannerUrl = item.getString("ImgBanner");

				JSONObject more = item.getJSONObject("MoreButton");
				ArtistInfo cover = new ArtistInfo();
				cover.setType(more.getInt("Type"));
				cover.setName(more.getString("Tag"));
				cover.setId(more.getInt("Id"));
				cover.setOrder(more.getInt("Order"));
				// The more link is stored as header here, where the music parser uses moreLink;
				// the rest of the flow matches it, including dropping the box in progress on a
				// JSONException.
				tab.header = cover;

				// 1 for the first box, 3 for the last, 2 for the others
				if (i == 0) {
					tab.position = 1;
				} else if (i == arr.length() - 1) {
					tab.position = 3;
				} else {
					tab.position = 2;
				}

				JSONArray arr2 = item.getJSONArray("ListBoxWrapers");
				ArrayList<ConcertInfo> videos = new ArrayList<>();
				for (int j = 0; j < arr2.length(); j++) {
					JSONObject item2 = arr2.getJSONObject(j);
					ConcertInfo track2 = new ConcertInfo();
					track2.setParentId(item2.getInt("Id"));
					// As in the music parser, only middle boxes keep the item's Type as id.
					if (i == 0) {
						track2.setId(1);
					} else if (i == arr.length() - 1) {
						track2.setId(3);
					} else {
						track2.setId(item2.getInt("Type"));
					}
					track2.setTitle(item2.getString("Title"));
					track2.setDate(item2.getString("SubTitle"));
					track2.setRating(item2.getInt("SubType"));
					track2.setDownloadable(item2.getBoolean("IsPrivate"));
					track2.setFavorite(item2.getBoolean("HasDownload"));
					track2.setImageUrl(item2.getString("ImageUrl"));
					videos.add(track2);
				}

				ArrayList<NotificationEntry> albums = new ArrayList<>();
				JSONArray arr3 = item.getJSONArray("ListCat");
				for (int k = 0; k < arr3.length(); k++) {
					JSONObject item3 = arr3.getJSONObject(k);
					NotificationEntry entry = new NotificationEntry();
					entry.setType(item3.getInt("Id"));
					entry.setTitle(item3.getString("ImageUrl"));
					entry.setViewed(item3.getInt("Order"));
					entry.setText(item3.getString("Title"));
					entry.setParentId(item3.getInt("Type"));
					albums.add(entry);
				}
				// The same keep rule as for music applies. Since position comes from the raw
				// index, filtered boxes can leave gaps in the positions.
				if (videos.size() != 0 || albums.size() != 0 || !tab.bannerUrl.equals("null")) {
					tab.videos = videos;
					tab.categories = albums;
					map.add(tab);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Unlike the music and video parsers, no banner is read and every box is added, even one with
	 * no players or categories. The list therefore has one entry per server box, up to the first
	 * parse failure.
	 */
	public static List<GameItem> parseGameFirstPageBoxes(JSONObject parent) {
		List<GameItem> map = new ArrayList<>();
		try {
			JSONArray arr = parent.getJSONArray("ListFirstPageBoxs");
			for (int i = 0; i < arr.length(); i++) {
				GameItem gameItem = new GameItem();

				JSONObject item = arr.getJSONObject(i);
				gameItem.title = item.getString("Title");

				JSONObject more = item.getJSONObject("MoreButton");
				ArtistInfo cover = new ArtistInfo();
				cover.setType(more.getInt("Type"));
				cover.setName(more.getString("Tag"));
				cover.setId(more.getInt("Id"));
				cover.setOrder(more.getInt("Order"));
				gameItem.category = cover;
				// 1 for the first box, 3 for the last, 2 for the others
				if (i == 0) {
					gameItem.boxPosition = 1;
				} else if (i == arr.length() - 1) {
					gameItem.boxPosition = 3;
				} else {
					gameItem.boxPosition = 2;
				}

				JSONArray arr2 = item.getJSONArray("ListBoxWrapers");
				ArrayList<ConcertInfo> players = new ArrayList<>();
				for (int j = 0; j < arr2.length(); j++) {
					JSONObject item2 = arr2.getJSONObject(j);
					ConcertInfo track2 = new ConcertInfo();
					track2.setParentId(item2.getInt("Id"));
					// The item id follows the box position only (1, 3 or 2), and the server's Type
					// is never read here.
					if (i == 0) {
						track2.setId(1);
					} else if (i == arr.length() - 1) {
						track2.setId(3);
					} else {
						track2.setId(2);
					}
					track2.setTitle(item2.getString("Title"));
					track2.setDate(item2.getString("SubTitle"));
					track2.setRating(item2.getInt("SubType"));
					// ContestContent is kept as the item's link.
					track2.setLink(item2.getString("ContestContent"));
					track2.setImageUrl(item2.getString("ImageUrl"));
					track2.setDownloadable(item2.getBoolean("IsPrivate"));
					track2.setFavorite(item2.getBoolean("HasDownload"));
					players.add(track2);
				}

				ArrayList<NotificationEntry> albums = new ArrayList<>();
				JSONArray arr3 = item.getJSONArray("ListCat");
				for (int k = 0; k < arr3.length(); k++) {
					JSONObject item3 = arr3.getJSONObject(k);
					NotificationEntry entry = new NotificationEntry();
					entry.setType(item3.getInt("Id"));
					entry.setTitle(item3.getString("ImageUrl"));
					entry.setViewed(item3.getInt("Order"));
					entry.setText(item3.getString("Title"));
					entry.setParentId(item3.getInt("Type"));
					albums.add(entry);
				}
				// The lists are attached only after all three arrays of the box parsed, so a
				// failing box is never added half-filled.
				gameItem.players = players;
				gameItem.pages = albums;
				map.add(gameItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

}
