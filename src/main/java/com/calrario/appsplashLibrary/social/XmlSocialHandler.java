/*
 * Builds a list of Person objects from a SAX parse of user XML. startDocument creates the list and
 * text buffer, startElement clears the buffer and opens a new Person at each user element, and
 * characters collects text. endElement copies the buffer into the matching Person field and adds
 * the Person to the list when user closes. Names are matched case-insensitively on the local name,
 * and elements outside a user are ignored. Read getPeople after parsing; each new parse replaces
 * the list.
 */
package com.calrario.appsplashLibrary.social;

import com.calrario.appsplashLibrary.social.model.Person;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlSocialHandler extends DefaultHandler {
	private static final String TAG = "XMLhandler";
		
	/**
	 * Null until a document starts, and replaced rather than appended to by each parse.
	 */
	private List<Person> people;

	public List<Person> getPeople() {
		return people;
	}

	/**
	 * Pattern for lastCheckInDate text: month/day/year with 24-hour time. SimpleDateFormat is not
	 * thread-safe, so one handler should serve one parse at a time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	
	/**
	 * Non-null only between a user start tag and its end tag. Fields are recorded only while it is
	 * set.
	 */
	private Person currentPerson;
		
	private StringBuilder builder;
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text node in several chunks, so chunks are appended rather than
		// assigned.
		this.builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		// Closing tags outside a user element are skipped. After each handled tag the buffer is
		// cleared, so the next field starts empty.
		if (this.currentPerson != null){
			if (localName.equalsIgnoreCase("id")) {
				this.currentPerson.setId(this.builder.toString());
			} else if (localName.equalsIgnoreCase("firstName")) {
				this.currentPerson.setFirstName(this.builder.toString());
			} else if (localName.equalsIgnoreCase("lastName")) {
				this.currentPerson.setLastName(this.builder.toString());
			} else if (localName.equalsIgnoreCase("homeTown")) {
				this.currentPerson.setHomeTown(this.builder.toString());
			} else if (localName.equalsIgnoreCase("homeCountry")) {
				this.currentPerson.setHomeCountry(this.builder.toString());
			} else if (localName.equalsIgnoreCase("dob")) {
				this.currentPerson.setDob(this.builder.toString());
			} else if (localName.equalsIgnoreCase("pushAlertsOn")) {
				// Flags are true only for the exact text 1; 0, true or empty text all give false.
				this.currentPerson.setPushAlertsOn("1".equals(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("emailAlertsOn")) {
				this.currentPerson.setEmailAlertsOn("1".equals(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("age")) {
				// Numbers go through the safe parsers, so a missing or malformed value becomes 0
				// instead of aborting the parse.
				this.currentPerson.setAge(safeParseInteger(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("aboutMe")) {
				this.currentPerson.setAboutMe(this.builder.toString());
			} else if (localName.equalsIgnoreCase("motto")) {
				this.currentPerson.setMotto(this.builder.toString());
			} else if (localName.equalsIgnoreCase("lastCheckInText")) {
				this.currentPerson.setLastCheckInText(this.builder.toString());			
			} else if (localName.equalsIgnoreCase("lastCheckInDate")) {
				// A date that does not match the pattern leaves lastCheckInDate unset rather than
				// failing the whole document.
				try {
					this.currentPerson.setLastCheckInDate(dateFormat.parse(this.builder.toString()));
				} catch (Exception e) {
					// Never mind
				}
			} else if (localName.equalsIgnoreCase("lastCheckInLocation")) {
				this.currentPerson.setLastCheckInLocation(this.builder.toString());			
			} else if (localName.equalsIgnoreCase("whichApp")) {
				this.currentPerson.setWhichApp(this.builder.toString());
			} else if (localName.equalsIgnoreCase("gender")) {
				this.currentPerson.setGender(this.builder.toString());
			} else if (localName.equalsIgnoreCase("latitude")) {
				this.currentPerson.setLatitude(safeParseFloat(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("longitude")) {
				this.currentPerson.setLongitude(safeParseFloat(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("isFriend")) {
				this.currentPerson.setFriend("1".equals(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("publicMode")) {
				this.currentPerson.setPublicMode("1".equals(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("isVisibleFriend")) {
				this.currentPerson.setVisibleFriend("1".equals(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("email")) {
				this.currentPerson.setEmail(this.builder.toString());
			} else if (localName.equalsIgnoreCase("password")) {
				this.currentPerson.setPassword(this.builder.toString());
			} else if (localName.equalsIgnoreCase("mobile")) {
				this.currentPerson.setMobile(this.builder.toString());
			} else if (localName.equalsIgnoreCase("friendsCount")) {
				this.currentPerson.setFriendsCount(safeParseInteger(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("photosCount")) {
				this.currentPerson.setPhotosCount(safeParseInteger(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("eventsCount")) {
				this.currentPerson.setEventsCount(safeParseInteger(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("placesCount")) {
				this.currentPerson.setPlacesCount(safeParseInteger(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("friendRequestsCount")) {
				this.currentPerson.setFriendRequestsCount(safeParseInteger(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("newMessageCount")) {
				this.currentPerson.setNewMessageCount(safeParseInteger(this.builder.toString()));
			} else if (localName.equalsIgnoreCase("thumbnailUrl")) {
				this.currentPerson.setThumbnailUrl(this.builder.toString());
				
			} else if (localName.equalsIgnoreCase("user")) {
				//add the stored current object to the holding container(list)
				this.people.add(this.currentPerson);
				//and null out the current object so we can build it again
				this.currentPerson = null;
			}
			this.builder.setLength(0);
		}

	}
	
	/**
	 * Returns 0 for null, empty or non-numeric text. For example, "12" gives 12, but " 12" and
	 * "1.5" give 0, so a real 0 and a bad value look the same.
	 */
	public static int safeParseInteger(String string) {
 
        if((string==null) || ("".equals(string))) {
            return 0;
        }

        try{
            return Integer.parseInt(string);
        }catch(NumberFormatException nfe){
            
        }
        return 0;
    }
	
	/**
	 * Floats follow the same rule: "51.5" gives 51.5 and "abc" gives 0.
	 */
	public static float safeParseFloat(String string) {
		 
        if((string==null) || ("".equals(string))) {
            return 0;
        }
        
        try{
            return Float.parseFloat(string);
        }catch(NumberFormatException nfe){
            
        }
        return 0;
    }
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		//first build list and string builder
		this.people = new ArrayList<Person>();
		
		this.builder = new StringBuilder();
		
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// each value is the element's own text, not the indentation or text before it
		this.builder.setLength(0);
		
		if (localName.equalsIgnoreCase("place")) {
		} 
		// A new user tag replaces any Person not yet closed, and the unfinished one is dropped
		// without being added to the list.
		if (localName.equalsIgnoreCase("user")) {
			//intantiate the obj
			this.currentPerson = new Person();
		} 
		if (localName.equalsIgnoreCase("visitor")) {
		}
		if (localName.equalsIgnoreCase("tip")) {
		} 
		if (localName.equalsIgnoreCase("message")) {
		} 
		if (localName.equalsIgnoreCase("offer")) {
		}
		if (localName.equalsIgnoreCase("event")) {
		}
		if (localName.equalsIgnoreCase("menuCategory")) {
		}
		if (localName.equalsIgnoreCase("menuItem")) {
		}
		if (localName.equalsIgnoreCase("mediaItem")) {
		}
	}
}
