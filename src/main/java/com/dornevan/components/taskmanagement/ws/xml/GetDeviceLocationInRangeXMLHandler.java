/*
 * Turns a SAX stream of DeviceLocationInRange records into QuatenusDeviceLocationInRange objects
 * and adds them to a list the caller supplies. startDocument empties that list and resets the text
 * buffer valorActual from QuatenusDefaultHandler. startElement clears the buffer and starts a new
 * record at each DeviceLocationInRange opening tag. endMyElement copies the buffered text of each
 * closing child tag into the matching field of the current record, and adds the record to the list
 * when its own tag closes. Field tags must sit inside a record element, or the current record is
 * still null.
 */
package com.dornevan.components.taskmanagement.ws.xml;

import android.text.TextUtils;

import com.dornevan.components.taskmanagement.dal.QuatenusDeviceLocationInRange;
import com.dornevan.utils.LocalizedNumber;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetDeviceLocationInRangeXMLHandler extends QuatenusDefaultHandler
{
	/**
	 * Record being filled; it is replaced at each DeviceLocationInRange opening tag, so fields of
	 * the next record do not land in one already in the list.
	 */
	private QuatenusDeviceLocationInRange quatenusDeviceLocationInRange;
	/**
	 * The caller's list, filled in place rather than returned; startDocument clears it, so
	 * anything it held before a parse is lost.
	 */
	private List<QuatenusDeviceLocationInRange> locations;

	public GetDeviceLocationInRangeXMLHandler(List<QuatenusDeviceLocationInRange> locations, QuatenusEncryptedResult encryptedResult)
	{
		super(encryptedResult);
		this.locations = locations;
	}

	@Override
	public void endMyElement(String uri, String localName, String name)
	{
		// The record is added before the switch. The DeviceLocationInRange tag matches no case, so
		// its own buffered text is ignored and then cleared below.
		if (localName.equals("DeviceLocationInRange")) locations.add(quatenusDeviceLocationInRange);

		// Empty text leaves the field at its default. The test is on length, so text of only
		// spaces passes and reaches the setter trimmed to an empty string.
		if (!TextUtils.isEmpty(valorActual.toString()))
			switch (localName)
			{
				case "UserEmail":
					quatenusDeviceLocationInRange.setUserEmail(valorActual.toString().trim());
					break;
				case "UserMacroDescription":
					quatenusDeviceLocationInRange.setUserMacroDescription(valorActual.toString().trim());
					break;
				case "Heading":
					// Decimal fields such as Latitude, Longitude, Speed, Distance and the heading
					// fields are read through LocalizedNumber's readerParse and narrowed to float.
					quatenusDeviceLocationInRange.setHeading(LocalizedNumber.getInstance().readerParse(valorActual.toString().trim()).floatValue());
					break;
				case "Skills":
					quatenusDeviceLocationInRange.setSkills(valorActual.toString().trim());
					break;
				case "LastLocationDate":
					quatenusDeviceLocationInRange.setLastLocationDate(valorActual.toString().trim());
					break;
				case "DeviceTrackedObjectType":
					quatenusDeviceLocationInRange.setDeviceTrackedObjectType(valorActual.toString().trim());
					break;
				case "UserId":
					// Integer.parseInt throws NumberFormatException on text such as "12.5" or "",
					// and it leaves this method; RawEventNumber, DeviceId and EventTypeId are read
					// the same way.
					quatenusDeviceLocationInRange.setUserId(Integer.parseInt(valorActual.toString().trim()));
					break;
				case "DeviceCode":
					quatenusDeviceLocationInRange.setDeviceCode(valorActual.toString().trim());
					break;
				case "FormatedSpeed":
					quatenusDeviceLocationInRange.setFormatedSpeed(valorActual.toString().trim());
					break;
				case "RawEventNumber":
					quatenusDeviceLocationInRange.setRawEventNumber(Integer.parseInt(valorActual.toString().trim()));
					break;
				case "Latitude":
					quatenusDeviceLocationInRange.setLatitude(LocalizedNumber.getInstance().readerParse(valorActual.toString().trim()).floatValue());
					break;
				case "DeviceDescription":
					quatenusDeviceLocationInRange.setDeviceDescription(valorActual.toString().trim());
					break;
				case "DeviceCommunicationNumber":
					quatenusDeviceLocationInRange.setDeviceCommunicationNumber(valorActual.toString().trim());
					break;
				case "LastLocationHeading":
					quatenusDeviceLocationInRange.setLastLocationHeading(LocalizedNumber.getInstance().readerParse(valorActual.toString().trim()).floatValue());
					break;
				case "UserName":
					quatenusDeviceLocationInRange.setUserName(valorActual.toString().trim());
					break;
				case "LastLocationFormattedAddress":
					quatenusDeviceLocationInRange.setLastLocationFormattedAddress(valorActual.toString().trim());
					break;
				case "ETA":
					quatenusDeviceLocationInRange.setEta(valorActual.toString().trim());
					break;
				case "Speed":
					quatenusDeviceLocationInRange.setSpeed(LocalizedNumber.getInstance().readerParse(valorActual.toString().trim()).floatValue());
					break;
				case "LastLocationLatitude":
					quatenusDeviceLocationInRange.setLastLocationLatitude(LocalizedNumber.getInstance().readerParse(valorActual.toString().trim()).floatValue());
					break;
				case "UserStateActionDescription":
					quatenusDeviceLocationInRange.setUserStateActionDescription(valorActual.toString().trim());
					break;
				case "Distance":
					quatenusDeviceLocationInRange.setDistance(LocalizedNumber.getInstance().readerParse(valorActual.toString().trim()).floatValue());
					break;
				case "UserStateMacroColor":
					quatenusDeviceLocationInRange.setUserStateMacroColor(valorActual.toString().trim());
					break;
				case "UserStateDate":
					quatenusDeviceLocationInRange.setUserStateDate(valorActual.toString().trim());
					break;
				case "LastLocationId":
					// LastLocationId is the only field read as a long, so a value such as
					// 3000000000 parses here where parseInt would throw.
					quatenusDeviceLocationInRange.setLastLocationId(Long.parseLong(valorActual.toString().trim()));
					break;
				case "DeviceId":
					quatenusDeviceLocationInRange.setDeviceId(Integer.parseInt(valorActual.toString().trim()));
					break;
				case "FormatedNavDistance":
					quatenusDeviceLocationInRange.setFormatedNavDistance(valorActual.toString().trim());
					break;
				case "EventDescription":
					quatenusDeviceLocationInRange.setEventDescription(valorActual.toString().trim());
					break;
				case "UserStateDescription":
					quatenusDeviceLocationInRange.setUserStateDescription(valorActual.toString().trim());
					break;
				case "LastLocationLongitude":
					quatenusDeviceLocationInRange.setLastLocationLongitude(LocalizedNumber.getInstance().readerParse(valorActual.toString().trim()).floatValue());
					break;
				case "NavDistance":
					quatenusDeviceLocationInRange.setNavDistance(LocalizedNumber.getInstance().readerParse(valorActual.toString().trim()).floatValue());
					break;
				case "EventTypeId":
					quatenusDeviceLocationInRange.setEventTypeId(Integer.parseInt(valorActual.toString().trim()));
					break;
				case "LastLocationIgnitionOn":
					// Only the exact text "true" after trimming sets the flag; "True" or "1" give
					// false.
					quatenusDeviceLocationInRange.setLastLocationIgnitionOn(valorActual.toString().trim().equals("true"));
					break;
				case "Longitude":
					quatenusDeviceLocationInRange.setLongitude(LocalizedNumber.getInstance().readerParse(valorActual.toString().trim()).floatValue());
					break;
			}
		// Clearing after every closing tag keeps one element's text from being prefixed to the
		// next element's value.
		valorActual.delete(0, valorActual.length());
	}

	@Override
	public void startDocument() throws SAXException
	{
		// The base class starts first; the buffer is then replaced, so a handler used for a second
		// document starts with no leftover text.
		super.startDocument();
		valorActual = new StringBuilder();
		locations.clear();
	}

	@Override
	public void startElement(String uri, String localName, String name,
	                         Attributes attributes)
	{
		// Clearing on each opening tag drops text that came before this tag, such as indentation
		// inside a parent, so a leaf's buffer holds only its own text.
		valorActual.delete(0, valorActual.length());
		if (localName.equals("DeviceLocationInRange")) quatenusDeviceLocationInRange = new QuatenusDeviceLocationInRange();
	}
}
