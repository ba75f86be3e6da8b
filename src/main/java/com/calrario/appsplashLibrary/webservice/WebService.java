/*
 * Builds every request to the content server from the "cms.url" system property and sends it with
 * a fresh DefaultHttpClient on the calling thread. List calls go through read, which parses the
 * XML body with a new namespace-aware SAX parser into a new XmlHandler and takes one list from it.
 * Settings and account calls go through readMap into a map of strings, and the rest only fire the
 * request. fetch, read, readMap and upload answer null on any exception or non-200 status, so
 * callers treat null as no answer. Social calls carry the static userId, which setUserId sets and
 * refreshCookies clears after a log out.
 */
package com.calrario.appsplashLibrary.webservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.HTMLPages.HTMLPage;
import com.calrario.appsplashLibrary.MainActivity;
import com.calrario.appsplashLibrary.model.DataItems.DataItem;
import com.calrario.appsplashLibrary.model.DataItems.ParentDataItem;
import com.calrario.appsplashLibrary.model.EventsCalendar.Event;
import com.calrario.appsplashLibrary.model.Media.MediaItem;
import com.calrario.appsplashLibrary.model.More.More;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.model.RSS.RSSItem;
import com.calrario.appsplashLibrary.model.Restaurants.MenuCategory;
import com.calrario.appsplashLibrary.model.Restaurants.MenuItem;
import com.calrario.appsplashLibrary.model.VouchersLoyalty.LoyaltyCard;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.model.Message;
import com.calrario.appsplashLibrary.social.model.Person;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * The app's one way to its content server (the CMS). Lists come back as XML that XmlHandler
 * reads, a new handler per document; settings and account answers come back as JSON objects of
 * strings. The server's address is the setting "cms.url" (a system property), which points at
 * this machine. Calls that fail are logged and answer null, so each screen falls back the way it
 * already does for an empty answer.
 */
public class WebService {

	private static final String TAG = "WebService";
	/**
	 * Used only when the system property is unset; baseUrl adds the trailing slash to whichever
	 * value is used.
	 */
	private static final String DEFAULT_URL = "http://127.0.0.1:8642/";

	/**
	 * Created on the first getInstance call. The object has no fields of its own, so every caller
	 * shares the same static state.
	 */
	private static WebService instance = null;
	/**
	 * Static, so all callers share it until setUserId replaces it or refreshCookies clears it.
	 * While it is null, url leaves the uid parameter out of GET URLs and post leaves it out of
	 * forms.
	 */
	private static String userId;

	private WebService() {
	}

	public static WebService getInstance() {
		if (instance == null) {
			instance = new WebService();
		}
		return instance;
	}

	/** The user the social calls act for, until the log out. */
	public static void setUserId(String id) {
		userId = id;
	}

	/** Keeps the acting user in step with the signed-in one: after a log out, calls act for nobody. */
	public static void refreshCookies() {
		// This only ever clears the user; a log in must still call setUserId.
		if (MainSocial.getLoggedInUser() == null) {
			userId = null;
		}
	}

	/**
	 * Decodes the file at reduced size: an inSampleSize of 4 gives about a quarter of the width
	 * and height, so roughly 1/16 of the pixels. Values of 1 or less decode at full size, and
	 * BitmapFactory answers null when the file cannot be decoded.
	 */
	public static Bitmap resizeBitmap(String absoluteFilePath, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(absoluteFilePath, options);
	}

	/** The server's base URL, ending in "/". */
	private static String baseUrl() {
		// Read on every call rather than kept, so a property set before a request reaches that
		// request. A value without a trailing slash gains one, so url can append the path
		// directly.
		String url = System.getProperty("cms.url", DEFAULT_URL);
		return url.endsWith("/") ? url : url + "/";
	}

	// ---------------------------------------------------------------- settings and tracking

	public Map<String, String> setupAppSettingsFromServer(String appCode, String partnerID, Activity activity) {
		// A null appCode or partnerID is left out of the query rather than sent as an empty value;
		// the JSON answer becomes the settings map.
		return readMap(new HttpGet(url("settings", "appCode", appCode, "partnerID", partnerID)));
	}

	public void geoWaveTracking(double lat, double lon, String event, String id) {
		// The answer, including null on failure, is ignored, so a lost tracking call is only
		// logged.
		fetch(new HttpGet(url("track", "pid", AppSplash.getPartnerId(), "hid", MainActivity.getHandsetId(),
				"lat", String.valueOf(lat), "lon", String.valueOf(lon), "event", event, "id", id)));
	}

	public void registerHandset() {
		// The push token is read from AppSplash, so C2DMReceiver sets it before calling this. With
		// no token, the parameter is simply left out.
		fetch(new HttpGet(url("registerHandset", "pid", AppSplash.getPartnerId(), "publisher",
				AppSplash.getPublisherId(), "hid", MainActivity.getHandsetId(), "token", AppSplash.getPushToken())));
	}

	// ---------------------------------------------------------------- pages the CMS serves

	public String feedback() {
		// Answers a URL for a WebView to load; no request is made here.
		return url("web/feedback", "pid", AppSplash.getPartnerId(), "hid", MainActivity.getHandsetId());
	}

	public String booking() {
		return url("web/booking", "pid", AppSplash.getPartnerId(), "hid", MainActivity.getHandsetId());
	}

	public String aboutMe() {
		return url("web/aboutme", "pid", AppSplash.getPartnerId());
	}

	/**
	 * The first-time variants only build the page URL, while the plain check-ins first record a
	 * stamp. A null cardId leaves the card parameter out.
	 */
	public String loyaltyCheckInFirstTime(double lat, double lon, String handsetId) {
		return loyaltyPage(lat, lon, handsetId, null);
	}

	public String loyaltyCheckIn(double lat, double lon, String handsetId) {
		return loyaltyCheckIn(lat, lon, handsetId, null);
	}

	public String loyaltyUCCheckInFirstTime(double lat, double lon, String handsetId, String cardId) {
		return loyaltyPage(lat, lon, handsetId, cardId);
	}

	public String loyaltyUCCheckIn(double lat, double lon, String handsetId, String cardId) {
		return loyaltyCheckIn(lat, lon, handsetId, cardId);
	}

	/**
	 * With a null cardId and lat 51.5, this gives the base plus
	 * "web/loyalty?hid=H&lat=51.5&lon=…". String.valueOf writes doubles in Java's own form, for
	 * example 1.0E-4 for 0.0001.
	 */
	private String loyaltyPage(double lat, double lon, String handsetId, String cardId) {
		return url("web/loyalty", "hid", handsetId, "card", cardId, "lat", String.valueOf(lat), "lon", String.valueOf(lon));
	}

	/** Records the stamp, then answers the page that shows it. */
	private String loyaltyCheckIn(double lat, double lon, String handsetId, String cardId) {
		// The stamp request's answer is ignored, so the page URL is returned even when recording
		// failed.
		fetch(new HttpGet(url("loyaltyCheckIn", "hid", handsetId, "card", cardId,
				"lat", String.valueOf(lat), "lon", String.valueOf(lon))));
		return loyaltyPage(lat, lon, handsetId, cardId);
	}

	// ---------------------------------------------------------------- content lists

	public List<HTMLPage> getHTMLPagesGroup(Context ctx) {
		return pages("group", AppSplash.getHtmlGroupID());
	}

	public List<HTMLPage> getHTMLPagesList(Context ctx) {
		return pages("list", AppSplash.getHtmlListID());
	}

	/** The page view finds pages only in AppSplash, so every page read is handed on there. */
	private List<HTMLPage> pages(String kind, String id) {
		// kind is used as the parameter name, so the two callers ask for htmlPages?group=ID or
		// htmlPages?list=ID.
		XmlHandler handler = read(new HttpGet(url("htmlPages", kind, id)));
		if (handler == null) {
			return null;
		}
		// Added before returning, so the page view finds these pages even if the caller drops the
		// list; a failed read adds nothing.
		AppSplash.addHTMLPages(handler.getHTMLPagesList());
		return handler.getHTMLPagesList();
	}

	public List<DataItem> getDataList(String dataListID, Context ctx) {
		XmlHandler handler = read(new HttpGet(url("dataList", "id", dataListID)));
		return handler == null ? null : handler.getDataItems();
	}

	public List<DataItem> getDataItem(String dataItemID, Context ctx) {
		XmlHandler handler = read(new HttpGet(url("dataItem", "id", dataItemID)));
		return handler == null ? null : handler.getDataItems();
	}

	public List<DataItem> getSearchDataList(String dataListID, Context ctx, String query) {
		// The query goes through url's encoding, so spaces or '&' in a search reach the server as
		// one value.
		XmlHandler handler = read(new HttpGet(url("search", "id", dataListID, "q", query)));
		return handler == null ? null : handler.getDataItems();
	}

	public List<ParentDataItem> getDataListTier3(Context ctx) {
		XmlHandler handler = read(new HttpGet(url("tier3", "id", AppSplash.getDataListManager3ID())));
		return handler == null ? null : handler.getParentDataItems();
	}

	public List<More> getMoreFeatures(Context ctx) {
		XmlHandler handler = read(new HttpGet(url("features")));
		return handler == null ? null : handler.getMore();
	}

	public List<RSSItem> getRSSItems(Context ctx) {
		XmlHandler handler = read(new HttpGet(url("rss")));
		return handler == null ? null : handler.getRSSItems();
	}

	public List<Event> getEvents(Context ctx) {
		XmlHandler handler = read(new HttpGet(url("events")));
		return handler == null ? null : handler.getEvents();
	}

	public List<Place> getPlaces(double lat, double lon, String filter, Context ctx) {
		XmlHandler handler = read(new HttpGet(url("places", "lat", String.valueOf(lat), "lon", String.valueOf(lon), "filter", filter)));
		return handler == null ? null : handler.getPlaces();
	}

	public Place getPlace(String placeId, Context ctx) {
		XmlHandler handler = read(new HttpGet(url("place", "id", placeId)));
		// Only the first place in the answer is used; an empty list and a failed read both answer
		// null.
		return handler == null || handler.getPlaces().isEmpty() ? null : handler.getPlaces().get(0);
	}

	/** Media type "1" is photos, "2" audio and "3" video, each from its own list of the settings. */
	public List<MediaItem> getMediaList(String mediaTypeId, Context ctx) {
		// Any other value, null included, falls through to the video list.
		String listId = "1".equals(mediaTypeId) ? AppSplash.getMediaListPhotosID()
				: "2".equals(mediaTypeId) ? AppSplash.getMediaListAudioID() : AppSplash.getMediaListVideoID();
		XmlHandler handler = read(new HttpGet(url("media", "list", listId)));
		return handler == null ? null : handler.getMediaItems();
	}

	public List<MenuCategory> getMenuCategoriesWithDrinks(Context ctx, String type) {
		XmlHandler handler = read(new HttpGet(url("menu", "type", type)));
		return handler == null ? null : handler.getCategories();
	}

	public List<MenuItem> getItems(Context ctx, String menuId) {
		XmlHandler handler = read(new HttpGet(url("menuItems", "category", menuId)));
		return handler == null ? null : handler.getItems();
	}

	public List<LoyaltyCard> getLoyaltyCardsList(Context ctx) {
		XmlHandler handler = read(new HttpGet(url("loyaltyCards", "hid", MainActivity.getHandsetId())));
		return handler == null ? null : handler.getLoyaltyCardList();
	}

	// ---------------------------------------------------------------- social

	public Person getPerson(String personId, Context ctx) {
		XmlHandler handler = read(new HttpGet(url("person", "uid", userId, "id", personId)));
		return handler == null || handler.getPeople().isEmpty() ? null : handler.getPeople().get(0);
	}

	public List<Person> getPeople(double latitude, double longitude, boolean friendsOnly, Context ctx) {
		// friendsOnly becomes "1" or "0". Gender, last check-in and location from MainSocial go
		// through String.valueOf, so unlike the other parameters they are never left out as null.
		XmlHandler handler = read(new HttpGet(url("people", "uid", userId, "lat", String.valueOf(latitude),
				"lon", String.valueOf(longitude), "friends", friendsOnly ? "1" : "0", "gender", String.valueOf(MainSocial.getGender()),
				"lastCheckin", String.valueOf(MainSocial.getLastCheckin()), "location", String.valueOf(MainSocial.getLocation()))));
		return handler == null ? null : handler.getPeople();
	}

	public Map<String, String> login(String email, String password, Context ctx) {
		// Credentials travel in a POST form body, not the URL. The server's JSON answer becomes a
		// map of strings, or null on any failure.
		return readMap(post("login", "email", email, "password", password));
	}

	public Map<String, String> register(String firstName, String lastName, String email, String password, boolean male, Context ctx) {
		return readMap(post("register", "firstName", firstName, "lastName", lastName, "email", email,
				"password", password, "gender", male ? "male" : "female"));
	}

	public Map<String, String> updateUser(Person person, Context ctx) {
		// Every field of the person is posted, null ones left out of the form; the two alert flags
		// are sent as "1" or "0".
		return readMap(post("updateUser", "uid", person.getId(), "firstName", person.getFirstName(),
				"lastName", person.getLastName(), "email", person.getEmail(), "password", person.getPassword(),
				"aboutMe", person.getAboutMe(), "pushAlertsOn", person.isPushAlertsOn() ? "1" : "0",
				"emailAlertsOn", person.isEmailAlertsOn() ? "1" : "0"));
	}

	/** Answers the URL the uploaded picture is served back at. */
	public String uploadPictureMessage(String absoluteFilePath, Context ctx) {
		return upload(absoluteFilePath, "kind", "message");
	}

	public String uploadProfileImage(String absoluteFilePath) {
		return upload(absoluteFilePath, "kind", "profile");
	}

	public String uploadPlaceImage(String absoluteFilePath, String placeId) {
		return upload(absoluteFilePath, "kind", "place", "place", placeId);
	}

	public void sendMessage(Message message, String recipientUserId, Context ctx) {
		// The recipient comes from the parameter, not from the message's recipientUserId. A
		// message with no image or icon posts without those pairs.
		fetch(post("sendMessage", "uid", userId, "to", recipientUserId, "text", message.getText(),
				"imageUrl", message.getImageUrl(), "iconName", message.getIconName()));
	}

	public void deleteConversation(String otherUserId, Context ctx) {
		fetch(post("deleteConversation", "uid", userId, "with", otherUserId));
	}

	public List<Message> getConversation(String otherUserId, Context ctx) {
		return messages(url("conversation", "uid", userId, "with", otherUserId));
	}

	/**
	 * This userId parameter shadows the static field, so inbox and sent ask for whichever user is
	 * passed, not the acting one.
	 */
	public List<Message> getInbox(String userId, Context ctx) {
		return messages(url("inbox", "uid", userId));
	}

	public List<Message> getSentMessages(String userId, Context ctx) {
		return messages(url("sent", "uid", userId));
	}

	public void sendFriendRequest(String otherUserId, Context ctx) {
		fetch(post("friendRequest", "uid", userId, "to", otherUserId));
	}

	public void wink(String otherUserId, Context ctx) {
		fetch(post("wink", "uid", userId, "to", otherUserId));
	}

	public void checkIn(String placeId, Context ctx) {
		fetch(post("checkIn", "uid", userId, "place", placeId));
	}

	private List<Message> messages(String url) {
		XmlHandler handler = read(new HttpGet(url));
		return handler == null ? null : handler.getMessages();
	}

	// ---------------------------------------------------------------- HTTP

	/** The base URL with the path and each non-null name/value pair, encoded. */
	private static String url(String path, String... params) {
		StringBuilder url = new StringBuilder(baseUrl()).append(path);
		char separator = '?';
		try {
			for (int i = 0; i < params.length; i += 2) {
				if (params[i + 1] != null) {
					// Only values are encoded, with URLEncoder turning a space into '+'; names go
					// in as written.
					url.append(separator).append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
					separator = '&';
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch does not run in
			// practice.
			throw new IllegalStateException(e);
		}
		return url.toString();
	}

	private static HttpPost post(String path, String... params) {
		// Only the path goes in the URL. The pairs go into a UTF-8 form body with nulls dropped as
		// in url, and an odd count fails here the same way.
		HttpPost post = new HttpPost(url(path));
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				form.add(new BasicNameValuePair(params[i], params[i + 1]));
			}
		}
		post.setEntity(new UrlEncodedFormEntity(form, org.apache.http.Consts.UTF_8));
		return post;
	}

	private String upload(String absoluteFilePath, String... params) {
		// Puts the acting user first as uid, giving for example upload?uid=U&kind=place&place=P.
		// All parameters go in the query because the body is the raw file.
		String[] all = new String[params.length + 2];
		all[0] = "uid";
		all[1] = userId;
		System.arraycopy(params, 0, all, 2, params.length);
		HttpPost post = new HttpPost(url("upload", all));
		post.setEntity(new FileEntity(new File(absoluteFilePath)));
		XmlHandler handler = read(post);
		// The server's XML answer carries the URL the picture is served at, which getResult hands
		// back.
		return handler == null ? null : handler.getResult();
	}

	/** The body of the answer, or null when the request failed. */
	private static String fetch(HttpUriRequest request) {
		try {
			// A new client per request, so no cookies or connections carry from one call to the
			// next.
			HttpResponse response = new DefaultHttpClient().execute(request);
			// The body is read before the status check, so the entity is consumed either way; a
			// response with no entity throws here and is caught below.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Only 200 counts as success, so a 201 or 204 also answers null.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.v(TAG, request.getURI() + " answered " + response.getStatusLine());
				return null;
			}
			return body;
		} catch (Exception e) {
			Log.v(TAG, "Exception " + request.getURI() + ": " + e);
			return null;
		}
	}

	private static XmlHandler read(HttpUriRequest request) {
		String body = fetch(request);
		if (body == null) {
			return null;
		}
		try {
			// XmlHandler matches on localName, which only a namespace-aware parser fills in.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// A new handler per document, so lists from an earlier read never mix into this one.
			XmlHandler handler = new XmlHandler();
			factory.newSAXParser().parse(new InputSource(new StringReader(body)), handler);
			return handler;
		} catch (Exception e) {
			Log.v(TAG, "Exception parsing " + request.getURI() + ": " + e);
			return null;
		}
	}

	private static Map<String, String> readMap(HttpUriRequest request) {
		String body = fetch(request);
		if (body == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			Map<String, String> map = new HashMap<String, String>();
			// Values are flattened to strings with getString. A failure on any key turns the whole
			// answer into null rather than a partial map.
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
			return map;
		} catch (Exception e) {
			Log.v(TAG, "Exception reading " + request.getURI() + ": " + e);
			return null;
		}
	}
}
