/*
 * Turns a SAX parse of XML replies into lists of model objects. It handles menu categories and
 * items, users, messages, places with their visitors, tips and photos, events, data items with
 * fields, media items, RSS items, parent data items, HTML pages, loyalty cards and features, plus
 * a single result string. startDocument creates the text buffer and an empty list for each kind,
 * and startElement opens a new record when it sees that record's start tag. characters appends
 * text to the buffer, and endElement copies the buffered text into the open record or, on the
 * record's closing tag, appends the record to its list and clears the reference. Once the parser
 * has finished, the getters return the lists built during that parse.
 */
package com.calrario.appsplashLibrary.webservice;

import android.util.Log;

import com.calrario.appsplashLibrary.HTMLPages.HTMLPage;
import com.calrario.appsplashLibrary.HTMLPages.HTMLPageList;
import com.calrario.appsplashLibrary.model.DataItems.DataItem;
import com.calrario.appsplashLibrary.model.DataItems.DataItemField;
import com.calrario.appsplashLibrary.model.DataItems.ParentDataItem;
import com.calrario.appsplashLibrary.model.EventsCalendar.Event;
import com.calrario.appsplashLibrary.model.Media.MediaItem;
import com.calrario.appsplashLibrary.model.More.More;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.model.RSS.RSSItem;
import com.calrario.appsplashLibrary.model.Restaurants.MenuCategory;
import com.calrario.appsplashLibrary.model.Restaurants.MenuItem;
import com.calrario.appsplashLibrary.model.VouchersLoyalty.LoyaltyCard;
import com.calrario.appsplashLibrary.social.model.Message;
import com.calrario.appsplashLibrary.social.model.Person;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The buffer and the current-record references are plain instance fields shared by the three
 * callbacks, so each parse that runs at the same time as another needs its own handler.
 */
public class XmlHandler extends DefaultHandler {


    /**
     * Log tag for the verbose messages written while end tags are handled.
     */
    private final static String TAG = "XMLhandler";

    /**
     * Collects the character data read since the buffer was last emptied. Each start tag and each
     * endElement branch empties it, so the value seen at an end tag is the element's own text,
     * without the whitespace that indents the elements before it.
     */
    private StringBuilder builder;

    /**
     * Each kind of record has a list of finished records, created in startDocument and filled by
     * endElement, and a reference to the record whose start tag is open. The reference is null
     * between records, and which references are non-null decides which endElement branch runs.
     */
    private List<RSSItem> rssItems;
    private RSSItem currentRSSItem;

    private List<MediaItem> mediaItems;
    private MediaItem currentMediaItem;

    private List<Event> events;
    private Event currentEvent;

    private List<DataItem> dataItems;
    private DataItem currentDataItem;

    /**
     * Field being filled inside the open dataItem. It is non-null only between a field start tag
     * and its end tag, and startElement creates it only while a dataItem is open.
     */
    private DataItemField currentDataItemField;

    /**
     * Because the category branch is tested first in endElement, a menu item's end tags reach its
     * own branch only when no category is open.
     */
    private List<MenuItem> items;
    private MenuItem currentItem;

    private List<MenuCategory> categories;
    private MenuCategory currentCategory;

    private List<Person> people;
    private Person currentPerson;

    private List<Place> places;
    private Place currentPlace;

    private List<Message> messages;
    private Message currentMessage;

    /**
     * The visitor and the tip are inner-class instances of the place that was open at their start
     * tag. Their end tags do not null them; the next visitor or tip start tag replaces them.
     */
    private Place.Visitor currentVisitor;

    private Place.Tip currentTip;
    
    private List<ParentDataItem> parentDataItems;
    private ParentDataItem currentParentDataItem;

    private List<HTMLPage> pages;
    /**
     * This reference is an HTMLPageList but is added to a List of HTMLPage, which compiles only
     * because HTMLPageList is assignable to HTMLPage.
     */
    private HTMLPageList currentPage;

    private List<LoyaltyCard> cards;
    private LoyaltyCard currentCard;

    /**
     * More records, one for each feature element.
     */
    private List<More> more;
    private More currentMore;
    
    /**
     * Null until a result start tag is seen. That tag makes it non-null, which is what lets the
     * last endElement branch run, and the matching end tag replaces it with the element's text.
     */
    private String result;

    /**
     * Parses person check-in, message sent and tip dates written as month/day/year with a 24-hour
     * time. SimpleDateFormat keeps mutable state while parsing, so this instance must stay
     * confined to one thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");


    /**
     * Null until a result start tag has been seen, then holds the text of the last result element
     * closed while no other record was open.
     */
    public String getResult() {
		return result;
	}

    /**
     * Like the other list getters, returns the list field itself. It is null before the first
     * startDocument, and the next startDocument replaces it with a new list.
     */
    public List<ParentDataItem> getParentDataItems(){
        return parentDataItems;
    }
    
    public List<HTMLPage> getHTMLPagesList(){
        return pages;
    }

    public List<MenuCategory> getCategories(){
        return categories;
    }

    public List<MenuItem> getItems(){
        return items;
    }

    public List<Place> getPlaces(){
        return places;
    }
    
    public List<More> getMore(){
        return more;
    }

    public List<Event> getEvents(){
        return events;
    }

    public List<DataItem> getDataItems(){
        return dataItems;
    }

    public List<MediaItem> getMediaItems(){
        return mediaItems;
    }

    public List<RSSItem> getRSSItems(){
        return rssItems;
    }

    /**
     * SAX may split one element's text across several calls, so the pieces are appended here and
     * read only at the end tag. builder is created in startDocument, so this relies on
     * startDocument having run first.
     */
    @Override
    public void characters(char[] ch,
                           int start,
                           int length)
            throws SAXException
    {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    /**
     * Branches are tried in a fixed order, and only the first whose current record is non-null
     * runs. While a menuCategory is open, every end tag goes to the category branch, even one that
     * belongs to another kind of element nested inside it. Within a branch, a tag that names a
     * property copies the buffered text into the record, and the record's own closing tag appends
     * it to its list and nulls the reference. Tag names are matched with equalsIgnoreCase, so
     * imageUrl, ImageUrl and IMAGEURL all match.
     */
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        super.endElement(uri, localName, name);

        if (currentCategory != null)
        {

            // id is tested in its own if, outside the chain that follows. An id end tag sets the
            // id and then runs through the chain without matching anything else.
            if (localName.equalsIgnoreCase("id"))
            {
                currentCategory.setMenuCategoryId(builder.toString());
            }

            if (localName.equalsIgnoreCase("name"))
            {
                currentCategory.setName(builder.toString());
            }

            else if (localName.equalsIgnoreCase("description"))
            {
                currentCategory.setDescription(builder.toString());
            }
            else if (localName.equalsIgnoreCase("imageUrl"))
            {
                currentCategory.setMainImage(builder.toString());
            }

            else if (localName.equalsIgnoreCase("menuCategory"))
            {
                // Nulling the reference on the closing tag is what hands later end tags to the
                // branches below.
                categories.add(currentCategory);
                currentCategory = null;
            }

            // Every end tag seen inside a category logs its buffered text at verbose level,
            // including the closing menuCategory tag.
            Log.v(TAG, builder.toString());
            builder.setLength(0);

        }
        else if (currentItem != null)
        {

            // Logs once for every end tag read while a menu item is open.
            Log.v(TAG, "Current item");

            if (localName.equalsIgnoreCase("name"))
            {
                currentItem.setName(builder.toString());
            }

            else if (localName.equalsIgnoreCase("description"))
            {
                currentItem.setDescription(builder.toString());
            }
            else if (localName.equalsIgnoreCase("price"))
            {
                currentItem.setPrice(builder.toString());
            }
            else if (localName.equalsIgnoreCase("currency"))
            {
                currentItem.setCurrency(builder.toString());
            }
            else if (localName.equalsIgnoreCase("imageUrl"))
            {
                currentItem.setMainImage(builder.toString());
            }

            else if (localName.equalsIgnoreCase("menuItem"))
            {
                items.add(currentItem);
                currentItem = null;
            }
            builder.setLength(0);
        }
        else if(currentPerson != null)
        {
            // Numbers and flags are converted here; every other person value is kept as the raw
            // element text.
            if (localName.equalsIgnoreCase("id"))
            {
                currentPerson.setId(builder.toString());
            } else if (localName.equalsIgnoreCase("firstName"))
            {
                currentPerson.setFirstName(builder.toString());
            } else if (localName.equalsIgnoreCase("lastName"))
            {
                currentPerson.setLastName(builder.toString());
            } else if (localName.equalsIgnoreCase("homeTown"))
            {
                currentPerson.setHomeTown(builder.toString());
            }
            else if (localName.equalsIgnoreCase("homeCountry"))
            {
                currentPerson.setHomeCountry(builder.toString());
            }
            else if (localName.equalsIgnoreCase("dob"))
            {
                currentPerson.setDob(builder.toString());
            }
            else if (localName.equalsIgnoreCase("pushAlertsOn"))
            {
                // Flags are true only for the exact text 1. Any other text, such as true, yes, "
                // 1" or an empty element, gives false.
                currentPerson.setPushAlertsOn("1".equals(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("emailAlertsOn"))
            {
                currentPerson.setEmailAlertsOn("1".equals(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("age"))
            {
                // Counts and coordinates go through the safe parsers, so an empty or non-numeric
                // value becomes 0 instead of throwing. For example, 12 gives 12 and 12a gives 0.
                currentPerson.setAge(safeParseInteger(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("aboutMe"))
            {
                currentPerson.setAboutMe(builder.toString());
            }
            else if (localName.equalsIgnoreCase("motto"))
            {
                currentPerson.setMotto(builder.toString());
            }
            else if (localName.equalsIgnoreCase("lastCheckInText"))
            {
                currentPerson.setLastCheckInText(builder.toString());
            }
            else if (localName.equalsIgnoreCase("lastCheckInDate"))
            {
                // A value that does not match dateFormat throws ParseException, which is swallowed
                // here. The setter is then not called and the parse goes on.
                try {
                    currentPerson.setLastCheckInDate(dateFormat.parse(builder.toString()));
                } catch (Exception ex) {

                }
            }
            else if (localName.equalsIgnoreCase("lastCheckInLocation"))
            {
                currentPerson.setLastCheckInLocation(builder.toString());
            }
            else if (localName.equalsIgnoreCase("whichApp"))
            {
                currentPerson.setWhichApp(builder.toString());
            }
            else if (localName.equalsIgnoreCase("gender"))
            {
                currentPerson.setGender(builder.toString());
            }
            else if (localName.equalsIgnoreCase("latitude"))
            {
                currentPerson.setLatitude(safeParseFloat(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("longitude"))
            {
                currentPerson.setLongitude(safeParseFloat(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("isFriend"))
            {
                currentPerson.setFriend("1".equals(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("publicMode"))
            {
                currentPerson.setPublicMode("1".equals(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("isVisibleFriend"))
            {
                currentPerson.setVisibleFriend("1".equals(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("email"))
            {
                currentPerson.setEmail(builder.toString());
            }
            else if (localName.equalsIgnoreCase("password"))
            {
                currentPerson.setPassword(builder.toString());
            }
            else if (localName.equalsIgnoreCase("mobile"))
            {
                currentPerson.setMobile(builder.toString());
            }
            else if (localName.equalsIgnoreCase("friendsCount"))
            {
                currentPerson.setFriendsCount(safeParseInteger(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("photosCount"))
            {
                currentPerson.setPhotosCount(safeParseInteger(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("eventsCount"))
            {
                currentPerson.setEventsCount(safeParseInteger(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("placesCount"))
            {
                currentPerson.setPlacesCount(safeParseInteger(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("friendRequestsCount"))
            {
                currentPerson.setFriendRequestsCount(safeParseInteger(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("newMessageCount"))
            {
                currentPerson.setNewMessageCount(safeParseInteger(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("thumbnailUrl"))
            {
                currentPerson.setThumbnailUrl(builder.toString());
            }
            else if (localName.equalsIgnoreCase("user"))
            {
                // The user end tag closes the person, so later end tags fall through to the
                // message, place and other branches.
                people.add(currentPerson);
                currentPerson = null;
            }
            builder.setLength(0);
        }

        else if(currentMessage != null)
        {
            if (localName.equalsIgnoreCase("id"))
            {
                currentMessage.setId(builder.toString());
            } else if (localName.equalsIgnoreCase("senderName"))
            {
                currentMessage.setSenderName(builder.toString());
            } else if (localName.equalsIgnoreCase("senderId"))
            {
                currentMessage.setSenderId(builder.toString());
            } else if (localName.equalsIgnoreCase("text"))
            {
                currentMessage.setText(builder.toString());
            } else if (localName.equalsIgnoreCase("dateSent"))
            {
                // Handled like the check-in date: an unparsable value skips setDateSent and the
                // parse continues.
                try {
                    currentMessage.setDateSent(dateFormat.parse(builder.toString()));
                } catch (Exception ex) {

                }
            }
            else if (localName.equalsIgnoreCase("senderThumbnailUrl"))
            {
                currentMessage.setSenderThumbnailUrl(builder.toString());
            }
            else if (localName.equalsIgnoreCase("imageUrl"))
            {
                currentMessage.setImageUrl(builder.toString());
            }
            else if (localName.equalsIgnoreCase("hasNewMessages"))
            {
                currentMessage.setHasNewMessages("1".equals(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("iconName"))
            {
                currentMessage.setIconName(builder.toString());
            }
            else if (localName.equalsIgnoreCase("iconUrl"))
            {
                currentMessage.setIconUrl(builder.toString());
            }
            else if (localName.equalsIgnoreCase("message"))
            {
                // Closing the message appends it and returns later end tags to the branches
                // further down.
                messages.add(currentMessage);
                currentMessage = null;
            }
            builder.setLength(0);
        }

        else if (currentPlace != null)
        {
            
            // Visitor, tip and photo tags are handled in this branch because the place stays open
            // while they are read. Their text goes into the visitor or tip object created at their
            // start tag.
            if (localName.equalsIgnoreCase("id"))
            {
                currentPlace.setId(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("name"))
            {
                currentPlace.setName(builder.toString());
            }

            else if (localName.equalsIgnoreCase("address"))
            {
                currentPlace.setAddress(builder.toString());
            }
            else if (localName.equalsIgnoreCase("phoneNumber"))
            {
                currentPlace.setPhoneNumber(builder.toString());
            }
            else if (localName.equalsIgnoreCase("description"))
            {
                currentPlace.setDescription(builder.toString());
            }
            else if (localName.equalsIgnoreCase("mainImage"))
            {
                currentPlace.setMainWindowImage(builder.toString());
            }
            else if (localName.equalsIgnoreCase("latitude"))
            {
                currentPlace.setLatitude(safeParseFloat(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("longitude"))
            {
                currentPlace.setLongitude(safeParseFloat(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("tipUserName"))
            {
                // Tip values are written to whichever tip was created last, so a tip start tag is
                // expected to come before them within the place.
                currentTip.setTipUserName(builder.toString());
            }
            else if (localName.equalsIgnoreCase("tipUserImageUrl"))
            {
                currentTip.setTipUserImageUrl(builder.toString());
            }
            else if (localName.equalsIgnoreCase("tipText"))
            {
                currentTip.setTipText(builder.toString());
            }
            else if (localName.equalsIgnoreCase("tipDate"))
            {
                try {
                    currentTip.setTipDate(dateFormat.parse(builder.toString()));
                } catch (Exception ex) {

                }
            }
            else if (localName.equalsIgnoreCase("visitorUserId") && currentVisitor != null)
            {
                // Visitor values are applied only once a visitor has been created; otherwise the
                // tag matches nothing and is ignored.
                currentVisitor.setVisitorUserId(builder.toString());
            }
            else if (localName.equalsIgnoreCase("visitorUserImageUrl") && currentVisitor != null)
            {
                currentVisitor.setVisitorUserImageUrl(builder.toString());
            }
            
            else if ((localName.equalsIgnoreCase("place")))
            {
                // Closing the place appends it. The visitor and tip references are left as they
                // are until the next visitor or tip start tag replaces them.
                places.add(currentPlace);
                currentPlace = null;
            }

            else if ((localName.equalsIgnoreCase("visitor")))
            {
                // The list is created here only when the place reports none, so each later visitor
                // closed inside this place is appended to that same list, in document order.
                if(currentPlace.getVisitors() == null)
                    currentPlace.setVisitors(new ArrayList<Place.Visitor>());

                // Appends the visitor created at the matching start tag; a visitor is added only
                // on its own end tag.
                currentPlace.getVisitors().add(currentVisitor);
            }

            else if ((localName.equalsIgnoreCase("tip")))
            {
                if(currentPlace.getTips() == null)
                    currentPlace.setTips(new ArrayList<Place.Tip>());

                currentPlace.getTips().add(currentTip);
            }

            else if ((localName.equalsIgnoreCase("photoUrl")))
            {
                // Each photoUrl element adds one entry, so repeated photoUrl tags build the photo
                // list in document order.
                if(currentPlace.getPhotos() == null)
                    currentPlace.setPhotos(new ArrayList<String>());

                currentPlace.getPhotos().add(builder.toString());
            }
            
            
            builder.setLength(0);
        }


        else if (currentEvent != null)
        {
            // Event dates and times are stored as raw text, unlike the person, message and tip
            // dates, which go through dateFormat.
            if (localName.equalsIgnoreCase("title"))
            {
                currentEvent.setTitle(builder.toString());
            }
            else if (localName.equalsIgnoreCase("placeName"))
            {
                currentEvent.setPlaceName(builder.toString());
            }
            else if (localName.equalsIgnoreCase("description"))
            {
                currentEvent.setDescription(builder.toString());
            }
            else if (localName.equalsIgnoreCase("eventId"))
            {
                currentEvent.setEventId(builder.toString());
            }
            else if (localName.equalsIgnoreCase("placeId"))
            {
                currentEvent.setPlaceId(builder.toString());
            }
            else if (localName.equalsIgnoreCase("partnerId"))
            {
                currentEvent.setPartnerId(builder.toString());
            }
            else if (localName.equalsIgnoreCase("startDate"))
            {
                currentEvent.setStartDate(builder.toString());
            }
            else if (localName.equalsIgnoreCase("startTime"))
            {
                currentEvent.setStartTime(builder.toString());
            }
            else if (localName.equalsIgnoreCase("finishDate"))
            {
                currentEvent.setFinishDate(builder.toString());
            }
            else if (localName.equalsIgnoreCase("photo"))
            {
                currentEvent.setPhoto(builder.toString());
            }
            else if (localName.equalsIgnoreCase("RegisterButtonText"))
            {
                currentEvent.setRegisterButtonText(builder.toString());
            }
            else if (localName.equalsIgnoreCase("RegisterUrl"))
            {
                currentEvent.setRegisterUrl(builder.toString());
            }
            else if (localName.equalsIgnoreCase("event"))
            {
                events.add(currentEvent);
                currentEvent = null;
            }
            builder.setLength(0);
        }


        // The end of a "field" inside a dataItem must be handled before the plain dataItem branch below,
        // which would otherwise close the whole dataItem
        else if (currentDataItem != null && currentDataItemField != null && localName.equalsIgnoreCase("field"))
        {
            // As with the place lists, the field list is created only when the data item reports
            // none, and each closed field is then appended in order. Nulling the field reference
            // allows the next field start tag to create a new one, because startElement creates a
            // field only while none is open.
            if(currentDataItem.getFields() == null)
                currentDataItem.setFields(new ArrayList<DataItemField>());
            currentDataItem.getFields().add(currentDataItemField);
            currentDataItemField = null;
        }


        else if (currentDataItem != null && currentDataItemField != null)
        {
            if (localName.equalsIgnoreCase("islistImageURL"))
            {
                // The two list flags are true only for the exact text 1; anything else gives
                // false.
                currentDataItemField.setListImageURL("1".equals(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("islistText"))
            {
                currentDataItemField.setListText("1".equals(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("fieldName"))
            {
                currentDataItemField.setFieldName(builder.toString());
            }
            else if (localName.equalsIgnoreCase("fieldDisplayName"))
            {
                currentDataItemField.setFieldDisplayName(builder.toString());
            }
            else if (localName.equalsIgnoreCase("fieldData"))
            {
                currentDataItemField.setFieldData(builder.toString());
            }
            else if (localName.equalsIgnoreCase("fieldDataType"))
            {
                currentDataItemField.setFieldDataType(builder.toString());
            }
            else if ((localName.equalsIgnoreCase("field")))
            {
                if(currentDataItem.getFields() == null)
                    currentDataItem.setFields(new ArrayList<DataItemField>());
                currentDataItem.getFields().add(currentDataItemField);
            }

            builder.setLength(0);
        }


        else if (currentDataItem != null)
        {
            
            // With no field open, any end tag inside a dataItem ends it, whatever its name, so a
            // dataItem is expected to hold only field elements. For example, the end tag of a
            // direct child named title would close and append the item at that point.
            dataItems.add(currentDataItem);
            currentDataItem = null;
            builder.setLength(0);
        }
        
        else if (currentMediaItem != null)
        {
            
            // Every media item value, including the two ids, is stored as text.
            if (localName.equalsIgnoreCase("mediaItemId"))
            {
                currentMediaItem.setMediaItemId(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("mediaTypeId"))
            {
                currentMediaItem.setMediaTypeId(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("mediaItemTitle"))
            {
                currentMediaItem.setMediaItemTitle(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("mediaItemFileName"))
            {
                currentMediaItem.setMediaItemFileName(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("mediaItemListIconFileName"))
            {
                currentMediaItem.setMediaItemListIconFileName(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("mediaItem"))
            {
                mediaItems.add(currentMediaItem);
                currentMediaItem = null;
            }
            
            builder.setLength(0);
        }
        
        else if (currentRSSItem != null)
        {
            // Logs once for every end tag read while an RSS item is open.
            Log.v(TAG, "Current rss item");
            if (localName.equalsIgnoreCase("rssItemId"))
            {
                currentRSSItem.setRssItemId(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("headline"))
            {
                currentRSSItem.setHeadline(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("body"))
            {
                currentRSSItem.setBody(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("dateTime"))
            {
                currentRSSItem.setDateTime(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("moreUrl"))
            {
                currentRSSItem.setMoreUrl(builder.toString());
            }
            
            else if (localName.equalsIgnoreCase("rssItem"))
            {
                rssItems.add(currentRSSItem);
                currentRSSItem = null;
            }
            
            builder.setLength(0);
        }

        else if (currentParentDataItem != null)
        {

            Log.v(TAG, "Current parent data item");
            if (localName.equalsIgnoreCase("parentDataItemID"))
            {
                // Each parent data item value is stored as the raw text, and the parentDataItem
                // end tag appends the item.
                currentParentDataItem.setParentDataItemID(builder.toString());
            }

            else if (localName.equalsIgnoreCase("parentDataItemName"))
            {
              currentParentDataItem.setParentDataItemName(builder.toString());
            }
            else if (localName.equalsIgnoreCase("cDataListID"))
            {
                currentParentDataItem.setcDataListID(builder.toString());
            }
            else if (localName.equalsIgnoreCase("ImageUrl"))
            {
                currentParentDataItem.setImageUrl(builder.toString());
            }
            else if (localName.equalsIgnoreCase("Description"))
            {
                currentParentDataItem.setDescription(builder.toString());
            }
           
           
           
            else if (localName.equalsIgnoreCase("parentDataItem"))
            {
                parentDataItems.add(currentParentDataItem);
                currentParentDataItem = null;
            }

            builder.setLength(0);
        }
        else if (currentPage != null)
        {

            if (localName.equalsIgnoreCase("pageID"))
            {
                // pageID uses Integer.parseInt rather than safeParseInteger. An empty or
                // non-numeric value therefore throws NumberFormatException out of endElement
                // instead of becoming 0.
                currentPage.setId(Integer.parseInt(builder.toString()));
            }

            else if (localName.equalsIgnoreCase("pageContent"))
            {
                currentPage.setContent(builder.toString());
            }
            else if (localName.equalsIgnoreCase("listTitle"))
            {
                currentPage.setTitle(builder.toString());
            }
            else if (localName.equalsIgnoreCase("listIcon"))
            {
                currentPage.setImageURL(builder.toString());
            }


            else if (localName.equalsIgnoreCase("htmlPage"))

            {
                // Page records are added to the HTMLPage list as HTMLPageList instances.
                pages.add(currentPage);
                currentPage = null;
            }

            builder.setLength(0);
        }
        
        else if (currentCard != null)
        {
            
            if (localName.equalsIgnoreCase("cardID"))
            {
                // The card id and the two stamp counts are parsed strictly, as pageID is. For
                // example, 3 gives 3, but an empty element throws NumberFormatException from this
                // method.
                currentCard.setID(Integer.parseInt(builder.toString()));
            }

            else if (localName.equalsIgnoreCase("offerText"))
            {
                currentCard.setOfferText(builder.toString());
            }
            else if (localName.equalsIgnoreCase("stampsCollected"))
            {
                currentCard.setStampsCollected(Integer.parseInt(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("stampsNeeded"))
            {
                currentCard.setStampsNeeded(Integer.parseInt(builder.toString()));
            }
            else if (localName.equalsIgnoreCase("checkInIdentifier"))
            {
                currentCard.setCheckInIdentifier(builder.toString());
            }
            else if (localName.equalsIgnoreCase("listImageURL"))
            {
                currentCard.setListImageURL(builder.toString());
            }


            
            else if (localName.equalsIgnoreCase("loyaltyCard"))
            
            {
                cards.add(currentCard);
                currentCard = null;
            }
            
            builder.setLength(0);
        }
        
        
        else if (currentMore != null)
        {
            
            if (localName.equalsIgnoreCase("featureID"))
            {
                // featureID is parsed strictly in the same way, so an empty value throws instead
                // of becoming 0.
                currentMore.setID(Integer.parseInt(builder.toString()));
            }
            
            else if (localName.equalsIgnoreCase("featureName"))
            {
                currentMore.setName(builder.toString());
            }

            else if (localName.equalsIgnoreCase("feature"))
            {
                // A feature end tag appends the More record and nulls it, which lets later end
                // tags reach the result branch.
                more.add(currentMore);
                currentMore = null;
            }
            
            builder.setLength(0);
        }
        else if (result != null ) {

            // This branch runs only when no record is open and a result start tag has made result
            // non-null. The result end tag stores its text, and any other end tag after that only
            // logs and empties the buffer.
            if (localName.equalsIgnoreCase("result")) {
                result = builder.toString();
            }

            Log.v(TAG, builder.toString());
            builder.setLength(0);

        }
    }
    
    /**
     * Returns 0 for null, empty or unparsable text instead of throwing. For example, 42 gives 42,
     * while 4.5, 1,000, " 42" and 3000000000 (beyond the int range) all give 0, because
     * Integer.parseInt rejects them.
     */
    public static int safeParseInteger(String intString) {
        if (intString == null || "".equals(intString)) return 0;
        try {
            return Integer.parseInt(intString);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
    
    /**
     * Uses the same rule for floats: null, empty and text that Float.parseFloat rejects all give
     * 0, while 51.5 gives 51.5f. A stored 0 therefore cannot be told apart from a missing or
     * malformed value.
     */
    public static float safeParseFloat(String floatString) {
        if (floatString == null || "".equals(floatString)) return 0;
        try {
            return Float.parseFloat(floatString);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Must run before any other callback because it creates the buffer that characters and
     * endElement use, and a SAX parser calls it first. Each call replaces every list with a new
     * empty one. A handler reused for a second document returns only that document's records,
     * while lists fetched earlier keep the old ones.
     */
    @Override
    public void startDocument()
            throws SAXException
    {
        super.startDocument();
        builder = new StringBuilder();
        categories = new ArrayList<MenuCategory>();
        items = new ArrayList<MenuItem>();
        places = new ArrayList<Place>();
        people = new ArrayList<Person>();
        events = new ArrayList<Event>();
        dataItems = new ArrayList<DataItem>();
        mediaItems = new ArrayList<MediaItem>();
        rssItems = new ArrayList<RSSItem>();
        messages = new ArrayList<Message>();
        parentDataItems = new ArrayList<ParentDataItem>();
        pages = new ArrayList<HTMLPage>();
        cards = new ArrayList<LoyaltyCard>();
        more = new ArrayList<More>();
    }

    /**
     * Empties the buffer first so that text between the previous tag and this one, such as
     * indentation, is not read as this element's value. Each name is checked in its own if, so a
     * tag opens a record only by its exact name, ignoring case. A start tag of a kind already open
     * replaces that record without adding it to its list.
     */
    @Override
    public void startElement(String uri, String localName,
                             String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        builder.setLength(0);
        if (localName.equalsIgnoreCase("menuCategory"))
        {
            currentCategory = new MenuCategory();
        }
        if (localName.equalsIgnoreCase("user"))
        {
            currentPerson = new Person();
        }
        if (localName.equalsIgnoreCase("menuItem"))
        {
            currentItem = new MenuItem();
        }
        
        if (localName.equalsIgnoreCase("place"))
        {
            currentPlace = new Place();
        }
        
        if (localName.equalsIgnoreCase("htmlPage"))
        {
            currentPage = new HTMLPageList();
        }
     
        if (localName.equalsIgnoreCase("visitor"))
        {
            // Visitor and tip objects are inner-class instances bound to the open place. These
            // tags need a place start tag to have been seen first, because a qualified new on a
            // null currentPlace throws NullPointerException.
            currentVisitor = currentPlace.new Visitor();
        }
        
        if (localName.equalsIgnoreCase("tip"))
        {
            currentTip = currentPlace.new Tip();
        }

        if (localName.equalsIgnoreCase("result"))
        {
            // result only has to become non-null here to enable the final endElement branch; its
            // text is set at the end tag.
            result = new String();
        }
        
        if (localName.equalsIgnoreCase("event"))
        {
            currentEvent = new Event();
        }

        if (localName.equalsIgnoreCase("dataItem"))
        {
            currentDataItem = new DataItem();
        }
        
        // A field opens only inside an open dataItem and only while no field is open, so a field
        // nested inside another field does not replace the outer one.
        if (currentDataItem != null && currentDataItemField == null &&  localName.equalsIgnoreCase("field"))
        {
            currentDataItemField = new DataItemField();
        }

        if (localName.equalsIgnoreCase("mediaItem"))
        {
            currentMediaItem = new MediaItem();
        }

        if (localName.equalsIgnoreCase("rssItem"))
        {
            currentRSSItem = new RSSItem();
        }
        
        if (localName.equalsIgnoreCase("message"))
        {
            currentMessage = new Message();
        }
        
        if (localName.equalsIgnoreCase("parentDataItem"))
        {
            currentParentDataItem = new ParentDataItem();
        }
        if (localName.equalsIgnoreCase("loyaltyCard"))
        
        {
            // A loyaltyCard start tag opens a new card, which the loyaltyCard end tag later
            // appends to the card list.
            currentCard = new LoyaltyCard();
        }
        
        if (localName.equalsIgnoreCase("loyaltyCard"))
        
        {
            currentCard = new LoyaltyCard();
        }
        
        if (localName.equalsIgnoreCase("feature"))
        
        {
            // Feature elements become More records, which the feature end tag closes in the last
            // record branch of endElement.
            currentMore = new More();
        }
    }

    /**
     * Users built from user elements, in document order; null until startDocument runs.
     */
    public List<Person> getPeople() {
        return people;
    }

    /**
     * Messages built from message elements, in document order; null until startDocument runs.
     */
    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Returns the cards list built from loyaltyCard elements during the last parse.
     */
    public List<LoyaltyCard> getLoyaltyCardList() {
        return cards;
    }
}
