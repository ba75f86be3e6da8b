/*
 * Holds one app's remote configuration as static fields and hands it to the rest of the library
 * through static getters. getInstance lazily builds the single AppSplash object, whose constructor
 * creates the shared HTML page list. getAppSplashSettings then asks WebService for a key/value map
 * and copies each value into its field, turning hex colour strings into Android colour ints.
 * Callers must run getInstance and then getAppSplashSettings before reading the getters. Until
 * then every field keeps its declared default: null, 0 or false, or "1" for hasHeaderText. Pages
 * are added to and looked up by id in the shared list.
 */
package com.calrario.appsplashLibrary;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.calrario.appsplashLibrary.HTMLPages.HTMLPage;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppSplash extends Activity
{
	private static final String TAG = "AppSplash";
	/**
	 * Cached by getInstance, so the constructor, and with it the reset of htmlPages, runs at most
	 * once through that method.
	 */
	private static AppSplash instance = null;
	public static String pushToken = null;
	/**
	 * Starts false; setAdUnit can only turn it on, and no shown method turns it back off.
	 */
	public static boolean adUnit = false;
	/**
	 * Read and written through setRefreshMainActivity and shouldRefreshMainActivity; nothing else
	 * in this class changes it.
	 */
	public static boolean refresh = false;
	
	/**
	 * Null until the first getInstance call creates it, so addHTMLPages and getHTMLPage need
	 * getInstance to have run first or they throw NullPointerException.
	 */
	public static ArrayList<HTMLPage> htmlPages;
	public static String appUrl;
	public static String rowImageURL;               //set from the web service
	public static boolean useCustomSkin = false;
	/**
	 * Defaults to "1", but getAppSplashSettings overwrites it with whatever HAS_HEADER_BAR_TEXT
	 * holds, which is null if the key is missing.
	 */
	public static String hasHeaderText = "1";

	
	//App Information 
	
	public static String webURL;
	public static String urlsocial;
	public static String applicationName;
	public static String partnerId;   //appsplash partner id for checkin and push id registration
	public static String publisherId; //App's id for push
	public static String reseller;	   //Name of the reseller of the app
	public static String checkInURL;
	public static String loyaltyURL;
	
	//Images
	public static String imageHomeScreenURL;  //Home Screen Image URL
	public static String imageHomeScreenURL2;  //Home Screen Image URL
	public static String imageHomeScreenURL3;  //Home Screen Image URL
	public static String mapPinURL;
	public static String gridRowImageURL;
	public static String headerImageURL;
	
	//Colours for skin - TAKEN FROM WEB SERVICE
	public static int headlineColour;
	public static int bodyColour;
	public static int highlightColour;
	public static int backgroundColour;
	public static int tintColor;
	public static int headerColour;
	/**
	 * These keep the raw hex text from the web service, before the int conversion applied to the
	 * matching int fields.
	 */
	public static String headlineColour_HTML;   //provided html colours
	public static String bodyColour_HTML;
	public static String highlightColour_HTML;
	public static String backgroundColour_HTML;
	
	public static String htmlListID;
	public static String htmlGroupID;
	public static String referFriend;
	public static String buttonImageURL;
	
	//Tab Bar 
	public static String tabBarItem1;
	public static String tabBarItem2;
	public static String tabBarItem3;
	public static String tabBarItem4;
	public static String tabBarItem5;
	
	public static String tabBarName1;
	public static String tabBarName2;
	public static String tabBarName3;
	public static String tabBarName4;
	public static String tabBarName5;
	
	public static String tabBarFunctionality1;
	public static String tabBarFunctionality2;
	public static String tabBarFunctionality3;
	public static String tabBarFunctionality4;
	public static String tabBarFunctionality5;

	//JSON Account information
	public static String dataListServicesID;
	public static String dataListProductsID;
	public static String dataListGenericID;
	public static String dataListManagerID;
	public static String dataListManager2ID;
	public static String dataListManager3ID;
	
	//Media Lists
	public static String mediaListPhotosID;
	public static String mediaListAudioID;
	public static String mediaListVideoID;
	
	//Response from the http Post
	Map<String,String> response;
	
	/**
	 * Private, so instances come only from getInstance; assigning a new list here replaces any
	 * pages already held in the static list.
	 */
	private AppSplash()
	{
		htmlPages = new ArrayList<HTMLPage>();
	}
	
	/**
	 * The first call builds the object and logs; every later call returns the cached object.
	 */
	public static AppSplash getInstance()
	{
		if(instance == null)
		{
			instance = new AppSplash();
			Log.v(TAG,"starting AppSplash");
		}
		
		return instance;
	}
	
	public void onCreate(Bundle icicle)
    {
		
		super.onCreate(icicle);
		
	}
	
	public void onStart()
	{
		Log.v(TAG,"starting onStart AppSplash");
		super.onStart();
	}
	
	//get the app splash settings from the web service
	public void getAppSplashSettings(String appCode, String partnerID, Activity activity)
	{
		
	
	// Fills the static fields from the server's settings map for appCode and partnerID. It never
	// throws, because any exception is logged and swallowed, so callers can only tell success from
	// failure through the fields and the log.
	Log.v(TAG,"GETAPPSPLASHSETTINGS" + " - " + TAG + " - AppCode entered: " + appCode);
	try
	{
		// The whole result is kept in the response field; a null map means no settings were read
		// and every field keeps its old value.
		response = WebService.getInstance().setupAppSettingsFromServer(appCode, partnerID, activity);
		if(response != null)
		{
			partnerId = response.get("PARTNER_ID");
			publisherId = response.get("PUBLISHER_GUID");
			applicationName = response.get("APPLICATION_NAME");
			imageHomeScreenURL = response.get("CMS_HOMEPAGE_IMAGE");
			imageHomeScreenURL2 = response.get("CMS_HOMEPAGE_IMAGE_2");
			imageHomeScreenURL3 = response.get("CMS_HOMEPAGE_IMAGE_3");
			rowImageURL = response.get("CMS_ROW_IMAGE");
			gridRowImageURL = response.get("CMS_GRID_IMAGE");
			buttonImageURL = response.get("CMS_BUTTON_IMAGE");
			mapPinURL = response.get("CMS_PIN_IMAGE");
			headerImageURL = response.get("CMS_HEADER_IMAGE");
			htmlListID = response.get("HTML_PAGE_LIST_ID");
			htmlGroupID = response.get("HTML_PAGE_GROUP_ID");
			// For a standard Map, get returns null for a missing key, so each string field here
			// becomes null rather than keeping its default when the server omits that key.
			hasHeaderText = response.get("HAS_HEADER_BAR_TEXT");
			
			webURL = response.get("WEB_URL");
			referFriend = response.get("REFER_FRIENDS_URL");
			// For a six-digit hex string, parsing and then subtracting 0x1000000 yields an opaque
			// ARGB int. "FFFFFF" gives 16777215 - 16777216 = -1, which is 0xFFFFFFFF (white), and
			// "000000" gives -16777216, which is 0xFF000000 (black). A missing or non-hex value
			// throws NumberFormatException and jumps to the catch below.
			tintColor = (int) Long.parseLong(response.get("CMS_FOOTER_TINT_COLOUR"),16)-16777216;
			backgroundColour = (int) Long.parseLong(response.get("CMS_BACKGROUND_COLOUR"),16)-16777216;
			headlineColour = (int) Long.parseLong(response.get("CMS_HEADLINE_COLOUR"),16)-16777216;
			bodyColour = (int) Long.parseLong(response.get("CMS_BODY_TEXT_COLOUR"),16)-16777216;
			highlightColour = (int) Long.parseLong(response.get("CMS_HIGHLIGHT_COLOUR"),16)-16777216;
			// Assignments run top to bottom, so a parse failure here leaves the earlier fields
			// updated. Every later field, including the tab bar entries, list ids and
			// useCustomSkin, keeps its previous value.
			headerColour = (int) Long.parseLong(response.get("CMS_HEADER_BAR_COLOUR"),16)-16777216;

			// The same colour keys are also stored unparsed for HTML use; the tint and header bar
			// colours have no HTML copy.
			backgroundColour_HTML = response.get("CMS_BACKGROUND_COLOUR");
			headlineColour_HTML = response.get("CMS_HEADLINE_COLOUR");
			bodyColour_HTML = response.get("CMS_BODY_TEXT_COLOUR");
			highlightColour_HTML = response.get("CMS_HIGHLIGHT_COLOUR");
		
			tabBarFunctionality1 = response.get("TAB_BAR_FUNCTIONALITY_1");
			tabBarFunctionality2 = response.get("TAB_BAR_FUNCTIONALITY_2");
			tabBarFunctionality3 = response.get("TAB_BAR_FUNCTIONALITY_3");
			tabBarFunctionality4 = response.get("TAB_BAR_FUNCTIONALITY_4");
			tabBarFunctionality5 = response.get("TAB_BAR_FUNCTIONALITY_5");
			
			// checkInURL and loyaltyURL (set further down) both read QR_CHECK_IN_URL, so they
			// start equal; setLoyaltyURL later changes only loyaltyURL.
			checkInURL = response.get("QR_CHECK_IN_URL");
			
			tabBarItem1 = response.get("TAB_BAR_ITEM_1");
			tabBarItem2 = response.get("TAB_BAR_ITEM_2");
			tabBarItem3 = response.get("TAB_BAR_ITEM_3");
			tabBarItem4 = response.get("TAB_BAR_ITEM_4");
			tabBarItem5 = response.get("TAB_BAR_ITEM_5");
			
			tabBarName1 = response.get("TAB_BAR_NAME_1");
			tabBarName2 = response.get("TAB_BAR_NAME_2");
			tabBarName3 = response.get("TAB_BAR_NAME_3");
			tabBarName4 = response.get("TAB_BAR_NAME_4");
			tabBarName5 = response.get("TAB_BAR_NAME_5");
			
			dataListServicesID = response.get("DATA_LIST_SERVICES_ID");
			dataListProductsID = response.get("DATA_LIST_PRODUCTS_ID");
			dataListGenericID = response.get("DATA_LIST_GENERIC_ID");
			dataListManagerID = response.get("DATA_LIST_MANAGER_ID");
			dataListManager2ID = response.get("DATA_LIST_MANAGER_ID_2");
			dataListManager3ID = response.get("DATA_LIST_MANAGER_ID_3");
			urlsocial = response.get("TWITTER_URL");
			
			mediaListPhotosID = response.get("MEDIA_LIST_PHOTOS_ID");
			mediaListAudioID = response.get("MEDIA_LIST_AUDIO_ID");
			mediaListVideoID = response.get("MEDIA_LIST_VIDEO_ID");
			
			appUrl = response.get("APP_STORE_URL");
			loyaltyURL = response.get("QR_CHECK_IN_URL");
			
			// Throws if the key is absent.
			if(response.get("HAS_CUSTOM_SKIN").equals("1"))
			{
				// Only the exact string "1" enables the custom skin; any other value, such as "0"
				// or "true", selects false.
				useCustomSkin = true;
			}
			else
			{
				useCustomSkin = false;
			}
			
			Log.v(TAG,"RESPONSE: " + response.toString());	
		}
		else
		{
			
			Log.v(TAG,"Error. \nSomething is wrong trying to read APP settings from Internet");
		}

	}
	catch (Exception e)
	{
		// Catches everything, including the NullPointerException from a missing HAS_CUSTOM_SKIN
		// and the NumberFormatException from a bad or missing colour, so the method returns
		// normally after logging only the message.
		Log.v(TAG,"Exception getAppSplashSettings() " + TAG + ": " + e.getMessage());
	
	}
	}

	/**
	 * Appends each page that is not already present, in the given order. Duplicates are judged by
	 * contains, that is by HTMLPage.equals, against pages already in the list and against pages
	 * added earlier in the same call. The parameter shadows the static field, which is why the
	 * list is named through the class.
	 */
	public static void addHTMLPages(List<HTMLPage> htmlPages)
	{
		for(HTMLPage hp : htmlPages)
		{
			if(!AppSplash.htmlPages.contains(hp))
			{
				AppSplash.htmlPages.add(hp);
				Log.v("HTMLPAGE", "addedd " + hp.getId());
			}
			else
			{
				Log.v("HTMLPAGE", "NOOOOOTTT addedd");
			}
		}
	}
	
	
	/**
	 * A linear search that returns the first page whose getId equals id, or null when none matches
	 * or the list is empty.
	 */
	public static HTMLPage getHTMLPage(int id)
	{
		HTMLPage hp = null;
		for(HTMLPage page : htmlPages)
		{
			if(page.getId() == (id))
			{
				return page;
			}
		}
		
		return hp;
	}
	
	public static String getPushToken()
	{
		return pushToken;
	}
	
	public static void setPushToken(String token)
	{
		pushToken = token;
	}
	
	public static String getAppUrl()
	{
		return appUrl;
	}

	/**
	 * @return the rowImageURL
	 */
	public static String getRowImageURL()
	{
		return rowImageURL;
	}

	
	/**
	 * @return the partner id
	 */
	public static String getPartnerId()
	{
		return partnerId;
	}

	
	/**
	 * @return the AppSplash publisher code
	 */
	public static String getPublisherId()
	{
		return publisherId;
	}

	
	/**
	 * @return the apps name
	 */
	public static String getApplicationName()
	{
		
		return applicationName;
	}

	
	/**
	 * @return the imageHomeScreenURL
	 */
	public static String getImageHomeScreenURL()
	{
		return imageHomeScreenURL;
	}
	
	public static String getImageHomeScreenURL2()
	{
		return imageHomeScreenURL2;
	}
	public static String getImageHomeScreenURL3()
	{
		return imageHomeScreenURL3;
	}
	
	
	/**
	 * @return the headlineColour
	 */
	public static int getHeadlineColour()
	{
		return headlineColour;
	}

	
	/**
	 * @return the bodyColour
	 */
	public static int getBodyColour()
	{
		return bodyColour;
	}

	
	/**
	 * @return the highlightColour
	 */
	public static int getHighlightColour()
	{
		return highlightColour;
	}

	/**
	 * @return the htmlListID
	 */
	public static String getHtmlListID()
	{
		return htmlListID;
	}
	
	/**
	 * @return the htmlGroupID
	 */
	public static String getHtmlGroupID()
	{
		return htmlGroupID;
	}
	/**
	 * @return the refer friends URL
	 */
	public static String getReferFriends()
	{
		return referFriend;
	}
	
	public static String getWebURL()
	{
		return webURL;
	}

	public static int getBackgroundColour() {
		return backgroundColour;
	}
	
	public static String getHeadlineColour_HTML() {
		return headlineColour_HTML;
	}

	public static String getBodyColour_HTML() {
		return bodyColour_HTML;
	}

	public static String getHighlightColour_HTML() {
		return highlightColour_HTML;
	}

	public static String getBackgroundColour_HTML() {
		return backgroundColour_HTML;
	}
	public static String getTabBarItem1() {
		return tabBarItem1;
	}
	public static String getTabBarItem2() {
		return tabBarItem2;
	}
	public static String getTabBarItem3() {
		return tabBarItem3;
	}
	public static String getTabBarItem4() {
		return tabBarItem4;
	}
	public static String getHasHeaderText() {
		return hasHeaderText;
	}
	public static String getTabBarItem5() {
		return tabBarItem5;
	}
	/**
	 * Shortens long tab labels: a name longer than 10 characters becomes its first 8 characters
	 * plus "..", so "Our Services" (12) becomes "Our Serv..". Names of exactly 10 characters stay
	 * whole, and "Feature Locked" is always returned whole. A null name throws
	 * NullPointerException. The other four name getters apply the same rule.
	 */
	public static String getTabBarName1() {
		if(tabBarName1.length() > 10 && !tabBarName1.equals("Feature Locked"))
		{
			return tabBarName1.substring(0,8)+"..";
		}
		return tabBarName1;
	}
	public static String getTabBarName2() {
		if(tabBarName2.length() > 10 && !tabBarName2.equals("Feature Locked"))
		{
			return tabBarName2.substring(0,8)+"..";
		}
		return tabBarName2;
	}
	public static String getTabBarName3() {
		if(tabBarName3.length() > 10 && !tabBarName3.equals("Feature Locked"))
		{
			return tabBarName3.substring(0,8)+"..";
		}
		return tabBarName3;
	}
	public static String getTabBarName4() {
		if(tabBarName4.length() > 10 && !tabBarName4.equals("Feature Locked"))
		{
			return tabBarName4.substring(0,8)+"..";
		}
		return tabBarName4;
	}
	public static String getTabBarName5() {
		if(tabBarName5.length() > 10 && !tabBarName5.equals("Feature Locked"))
		{
			return tabBarName5.substring(0,8)+"..";
		}
		return tabBarName5;
	}
	public static String getTabBarFunctionality1() {
		return tabBarFunctionality1;
	}
	public static String getTabBarFunctionality2() {
		return tabBarFunctionality2;
	}
	public static String getTabBarFunctionality3() {
		return tabBarFunctionality3;
	}
	public static String getTabBarFunctionality4() {
		return tabBarFunctionality4;
	}
	public static String getTabBarFunctionality5() {
		return tabBarFunctionality5;
	}
	public static String getSocialUrl()
	{
		return urlsocial;
	}
	public static String getDataListServicesID() {
		return dataListServicesID;
	}

	public static String getDataListProductsID() { 
		return dataListProductsID;
	}

	public static String getDataListGenericID() {
		return dataListGenericID;
	}

	public static String getDataListManagerID() {
		return dataListManagerID;
	}
	public static String getDataListManager2ID() {
		return dataListManager2ID;
	}

	public static String getCheckInURL() {
		return checkInURL;
	}

	public static String getMediaListPhotosID() {
		return mediaListPhotosID;
	}

	/**
	 * getAppSplashSettings never sets the reseller; this setter is its only writer in this class.
	 */
	public static void setReseller(String resellerName) {
		reseller = resellerName;
	}
	public static String getReseller()
	{
		return reseller;
	}
	public static int getTintColor()
	{
		return tintColor;
	}

	public static String getMediaListAudioID() {
		return mediaListAudioID;
	}

	public static String getMediaListVideoID() {
		return mediaListVideoID;
	}
	public static String getButtonImageURL()
	{
		return buttonImageURL;
	}
	public static String getMapPinURL()
	{
		return mapPinURL;
	}
	public static boolean isAdUnit()
	{
		return adUnit;
	}
	public static void setAdUnit()
	{
		adUnit = true;
	}
	public static void setRefreshMainActivity(boolean b)
	{
		refresh = b;
	}
	public static boolean shouldRefreshMainActivity()
	{
		return refresh;
	}
	public static String getDataListManager3ID() {
		return dataListManager3ID;
	}
	public static String getLoyaltyURL() {
		return loyaltyURL;
	}
	/**
	 * Overrides the value copied from QR_CHECK_IN_URL without touching checkInURL.
	 */
	public static void setLoyaltyURL(String loyaltyURL) {
		AppSplash.loyaltyURL = loyaltyURL;
	}
	public static int getHeaderColour() {
		return headerColour;
	}
	/**
	 * A later getAppSplashSettings call replaces this value if all the colour parses before it
	 * succeed.
	 */
	public static void setHeaderColour(int headerColour) {
		AppSplash.headerColour = headerColour;
	}
	public static String getHeaderImageURL() {
		return headerImageURL;
	}
	/**
	 * Any later getAppSplashSettings call with a non-null response replaces this value, since
	 * CMS_HEADER_IMAGE is read before any parsing can fail.
	 */
	public static void setHeaderImageURL(String headerImageURL) {
		AppSplash.headerImageURL = headerImageURL;
	}

	
	
}
