/*
 * Builds a ParsedSaveData from saved XML through SAX callbacks. startDocument makes a fresh
 * result, and startElement raises a flag for the opened tag; for Vehicle, Maintenance, Fillup and
 * Alert it also creates a new record. characters parses the open leaf element's text into the
 * matching record. endElement lowers the flag and hands each finished record to its owner:
 * maintenance entries, fill-ups and alerts go to the current vehicle, and vehicles go to the
 * result. The flags, the three current records and the text buffer are state shared across
 * callbacks, so one instance parses one document at a time, and getParsedData is read after the
 * parse.
 */
package com.galdalix.vehiclebuddy.handlers;

import android.content.Context;

import com.galdalix.vehiclebuddy.parsers.ParsedSaveData;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaveHandler extends DefaultHandler {
    /**
     * Has no initial value and is assigned only in startDocument, so it stays null until a parse
     * begins.
     */
    private ParsedSaveData myParsedSet;
    /**
     * One flag per known tag, raised by startElement and lowered by endElement; characters reads
     * the leaf-tag flags to choose which field receives the text.
     */
    private boolean IN_SETTINGS = false;
    private boolean IN_AUTO_BACKUP = false;
    private boolean IN_BACKUP_SAVE = false;
    private boolean IN_BACKUP_TIME = false;
    private boolean IN_VEHICLE = false;
    private boolean IN_VIN = false;
    private boolean IN_TYPE = false;
    private boolean IN_PLATE = false;
    private boolean IN_INSURANCE = false;
    private boolean IN_YEAR = false;
    private boolean IN_MAKE = false;
    private boolean IN_MODEL = false;
    private boolean IN_TIRE_SIZE = false;
    private boolean IN_TIRE_PRESSURE = false;
    private boolean IN_MILEAGE = false;
    private boolean IN_VEHICLE_NOTES = false;
    private boolean IN_DISTANCE_UNIT = false;
    private boolean IN_VOLUME_UNIT = false;
    private boolean IN_MAINTENANCE = false;
    private boolean IN_FILLUP = false;
    private boolean IN_MAINT_TYPE = false;
    private boolean IN_MAINT_DESC = false;
    private boolean IN_MAINT_MILEAGE = false;
    private boolean IN_MAINT_DATE = false;
    private boolean IN_MAINT_COST = false;
    private boolean IN_MAINT_LOC = false;
    private boolean IN_MAINT_GALLONS = false;
    private boolean IN_MAINT_TANK = false;
    private boolean IN_MAINT_NOTES = false;
    private boolean IN_ALERT = false;
    private boolean IN_ALERT_TYPE = false;
    private boolean IN_ALERT_DESC = false;
    private boolean IN_ALERT_MILEAGE = false;
    private boolean IN_ALERT_START_MILEAGE = false;
    private boolean IN_ALERT_EXTRA_MILEAGE = false;
    private boolean IN_ALERT_DATE = false;
    private boolean IN_ALERT_START_DATE = false;
    private boolean IN_ALERT_EXTRA_TIME = false;
    private boolean IN_ALERT_ENABLED = false;
    private boolean IN_ALERT_EXPIRED = false;

    /**
     * The records being filled. Each one is replaced at its start tag and not cleared at its end
     * tag, so after </Vehicle> vehicleData still refers to the last vehicle read.
     */
    private VehicleData vehicleData = null;
    private MaintenanceData maintenanceData = null;
    private AlertData alertData = null;
    /**
     * Copied from the constructor's isSettings; when false, AutoBackup, BackupSaveFile and
     * BackupInteval text is read but not stored.
     */
    private boolean loadSettings = false;
    /**
     * The text of the open element so far: the parser may hand it in several pieces.
     */
    private StringBuilder text = new StringBuilder();

    /**
     * Handed to each new ParsedSaveData in startDocument.
     */
    private Context context;

    /**
     * isSettings decides whether the settings tags are stored in addition to the vehicle data.
     */
    public SaveHandler(Context context, boolean isSettings)
    {
        super();
        this.context = context;
        loadSettings = isSettings;
    }

    /**
     * Returns null before any parse has started, and otherwise the object built by the latest
     * parse.
     */
    public ParsedSaveData getParsedData() {
        return this.myParsedSet;
    }

    @Override
    public void startDocument() throws SAXException {
        // A new result for each document, so a second parse with the same handler does not add
        // vehicles to the first result.
        this.myParsedSet = new ParsedSaveData(context);
    }

    @Override
    public void endDocument() throws SAXException {
    }

    /**
     * Gets called on opening tags like:
     * <tag>
     * Can provide attribute(s), when xml was like:
     * <tag attribute="attributeValue">
     */
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        // Empties the buffer so each element's text starts fresh. Text between a closing tag and
        // the next start tag is appended too, but no leaf flag is raised then, so characters
        // stores nothing from it.
        text.setLength(0);
        // Tags are matched on localName, which a SAX parser fills only when namespace processing
        // is on. Matching is case-sensitive, the first equal name wins, and an unknown tag raises
        // no flag.
        if (localName.equals("Settings"))
        {
            IN_SETTINGS = true;
        }
        else if (localName.equals("AutoBackup"))
        {
            IN_AUTO_BACKUP = true;
        }
        else if (localName.equals("BackupSaveFile"))
        {
            IN_BACKUP_SAVE = true;
        }
        else if (localName.equals("BackupInteval"))
        {
            IN_BACKUP_TIME = true;
        }
        else if (localName.equals("Vehicle"))
        {
            IN_VEHICLE = true;
            // Each Vehicle start begins a new record, filled by the vehicle tags that follow until
            // </Vehicle>.
            vehicleData = new VehicleData();
        }
        else if (localName.equals("VIN"))
        {
            IN_VIN = true;
        }
        else if (localName.equals("Type"))
        {
            IN_TYPE = true;
        }
        else if (localName.equals("PlateNum"))
        {
            IN_PLATE = true;
        }
        else if (localName.equals("Insurance"))
        {
            IN_INSURANCE = true;
        }
        else if (localName.equals("Year"))
        {
            IN_YEAR = true;
        }
        else if (localName.equals("Make"))
        {
            IN_MAKE = true;
        }
        else if (localName.equals("Model"))
        {
            IN_MODEL = true;
        }
        else if (localName.equals("TireSize"))
        {
            IN_TIRE_SIZE = true;
        }
        else if (localName.equals("TirePressure"))
        {
            IN_TIRE_PRESSURE = true;
        }
        else if (localName.equals("Mileage"))
        {
            IN_MILEAGE = true;
        }
        else if (localName.equals("VehicleNotes"))
        {
            IN_VEHICLE_NOTES = true;
        }
        else if (localName.equals("DistanceUnit"))
        {
            IN_DISTANCE_UNIT = true;
        }
        else if (localName.equals("VolumeUnit"))
        {
            IN_VOLUME_UNIT = true;
        }
        else if (localName.equals("Maintenance"))
        {
            IN_MAINTENANCE = true;
            // Maintenance and Fillup share the single maintenanceData record and the same child
            // tags; only the end tag decides which list of the vehicle it joins.
            maintenanceData = new MaintenanceData();
        }
        else if (localName.equals("Fillup"))
        {
            IN_FILLUP = true;
            maintenanceData = new MaintenanceData();
        }
        else if (localName.equals("MaintType"))
        {
            IN_MAINT_TYPE = true;
        }
        else if (localName.equals("MaintDescription"))
        {
            IN_MAINT_DESC = true;
        }
        else if (localName.equals("MaintMileage"))
        {
            IN_MAINT_MILEAGE = true;
        }
        else if (localName.equals("MaintDate"))
        {
            IN_MAINT_DATE = true;
        }
        else if (localName.equals("Cost"))
        {
            IN_MAINT_COST = true;
        }
        else if (localName.equals("Location"))
        {
            IN_MAINT_LOC = true;
        }
        else if (localName.equals("Gallons"))
        {
            IN_MAINT_GALLONS = true;
        }
        else if (localName.equals("FullTank"))
        {
            IN_MAINT_TANK = true;
        }
        else if (localName.equals("Notes"))
        {
            IN_MAINT_NOTES = true;
        }
        else if (localName.equals("Alert"))
        {
            IN_ALERT = true;
            // Alert child tags write into alertData wherever they appear, so each needs an Alert
            // start earlier in the document.
            alertData = new AlertData();
        }
        else if (localName.equals("AlertType"))
        {
            IN_ALERT_TYPE = true;
        }
        else if (localName.equals("AlertDescription"))
        {
            IN_ALERT_DESC = true;
        }
        else if (localName.equals("AlertMileage"))
        {
            IN_ALERT_MILEAGE = true;
        }
        else if (localName.equals("StartMileage"))
        {
            IN_ALERT_START_MILEAGE = true;
        }
        else if (localName.equals("AlertDate"))
        {
            IN_ALERT_DATE = true;
        }
        else if (localName.equals("ExtraMileage"))
        {
            IN_ALERT_EXTRA_MILEAGE = true;
        }
        else if (localName.equals("StartDate"))
        {
            IN_ALERT_START_DATE = true;
        }
        else if (localName.equals("ExtraTime"))
        {
            IN_ALERT_EXTRA_TIME = true;
        }
        else if (localName.equals("Enabled"))
        {
            IN_ALERT_ENABLED = true;
        }
        else if (localName.equals("Expired"))
        {
            IN_ALERT_EXPIRED = true;
        }
    }

    /**
     * Gets called on closing tags like:
     * </tag>
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // Only flags are lowered here, plus the hand-off of finished records. Field values were
        // already stored by characters, so an element with no text leaves its field as the record
        // had it.
        if (localName.equals("Settings"))
        {
            IN_SETTINGS = false;
        }
        else if (localName.equals("AutoBackup"))
        {
            IN_AUTO_BACKUP = false;
        }
        else if (localName.equals("BackupSaveFile"))
        {
            IN_BACKUP_SAVE = false;
        }
        else if (localName.equals("BackupInteval"))
        {
            IN_BACKUP_TIME = false;
        }
        else if (localName.equals("Vehicle"))
        {
            IN_VEHICLE = false;
            // The vehicle is added once complete, with its maintenance entries, fill-ups and
            // alerts already attached by their own end tags.
            myParsedSet.addVehicle(vehicleData);
        }
        else if (localName.equals("VIN"))
        {
            IN_VIN = false;
        }
        else if (localName.equals("Type"))
        {
            IN_TYPE = false;
        }
        else if (localName.equals("PlateNum"))
        {
            IN_PLATE = false;
        }
        else if (localName.equals("Insurance"))
        {
            IN_INSURANCE = false;
        }
        else if (localName.equals("Year"))
        {
            IN_YEAR = false;
        }
        else if (localName.equals("Make"))
        {
            IN_MAKE = false;
        }
        else if (localName.equals("Model"))
        {
            IN_MODEL = false;
        }
        else if (localName.equals("TireSize"))
        {
            IN_TIRE_SIZE = false;
        }
        else if (localName.equals("TirePressure"))
        {
            IN_TIRE_PRESSURE = false;
        }
        else if (localName.equals("Mileage"))
        {
            IN_MILEAGE = false;
        }
        else if (localName.equals("VehicleNotes"))
        {
            IN_VEHICLE_NOTES = false;
        }
        else if (localName.equals("DistanceUnit"))
        {
            IN_DISTANCE_UNIT = false;
        }
        else if (localName.equals("VolumeUnit"))
        {
            IN_VOLUME_UNIT = false;
        }
        else if (localName.equals("Maintenance"))
        {
            IN_MAINTENANCE = false;
            // Attaches to whatever vehicleData holds at this end tag: the open vehicle, or the
            // last one read if none is open. Before any Vehicle start it is null and this call
            // throws NullPointerException.
            vehicleData.addMaintenance(maintenanceData);
        }
        else if (localName.equals("Fillup"))
        {
            IN_FILLUP = false;
            // Same record type and the same rule as maintenance entries, but added through
            // addFillup.
            vehicleData.addFillup(maintenanceData);
        }
        else if (localName.equals("MaintType"))
        {
            IN_MAINT_TYPE = false;
        }
        else if (localName.equals("MaintDescription"))
        {
            IN_MAINT_DESC = false;
        }
        else if (localName.equals("MaintMileage"))
        {
            IN_MAINT_MILEAGE = false;
        }
        else if (localName.equals("MaintDate"))
        {
            IN_MAINT_DATE = false;
        }
        else if (localName.equals("Cost"))
        {
            IN_MAINT_COST = false;
        }
        else if (localName.equals("Location"))
        {
            IN_MAINT_LOC = false;
        }
        else if (localName.equals("Gallons"))
        {
            IN_MAINT_GALLONS = false;
        }
        else if (localName.equals("FullTank"))
        {
            IN_MAINT_TANK = false;
        }
        else if (localName.equals("Notes"))
        {
            IN_MAINT_NOTES = false;
        }
        else if (localName.equals("Alert"))
        {
            IN_ALERT = false;
            // Like maintenance entries, the alert joins the vehicle that vehicleData holds at this
            // end tag.
            vehicleData.addAlert(alertData);
        }
        else if (localName.equals("AlertType"))
        {
            IN_ALERT_TYPE = false;
        }
        else if (localName.equals("AlertDescription"))
        {
            IN_ALERT_DESC = false;
        }
        else if (localName.equals("AlertMileage"))
        {
            IN_ALERT_MILEAGE = false;
        }
        else if (localName.equals("StartMileage"))
        {
            IN_ALERT_START_MILEAGE = false;
        }
        else if (localName.equals("ExtraMileage"))
        {
            IN_ALERT_EXTRA_MILEAGE = false;
        }
        else if (localName.equals("AlertDate"))
        {
            IN_ALERT_DATE = false;
        }
        else if (localName.equals("StartDate"))
        {
            IN_ALERT_START_DATE = false;
        }
        else if (localName.equals("ExtraTime"))
        {
            IN_ALERT_EXTRA_TIME = false;
        }
        else if (localName.equals("Enabled"))
        {
            IN_ALERT_ENABLED = false;
        }
        else if (localName.equals("Expired"))
        {
            IN_ALERT_EXPIRED = false;
        }
    }

    /**
     * Gets called on the following structure:
     * <tag>characters</tag>
     */
    @Override
    public void characters(char ch[], int start, int length) {
        // Each piece is added to the element's text, and the field is set from all of it.
        text.append(ch, start, length);
        // From here the three parameters cover the whole buffer rather than the new piece, so each
        // setter gets all the text seen so far. For example, Mileage text "12345.6" delivered as
        // "123" then "45.6" first stores 123.0 and then 12345.6.
        ch = text.toString().toCharArray(); start = 0; length = ch.length;
        // The settings tags are checked in their own if, apart from the vehicle chain below, and
        // only when the handler was built with isSettings true.
        if (loadSettings)
        {
            if (IN_AUTO_BACKUP)
            {
                // Boolean.parseBoolean returns true only for "true" in any letter case; any other
                // text, including empty text, gives false. FullTank, Enabled and Expired follow
                // the same rule.
                myParsedSet.setAutoBackup(Boolean.parseBoolean(new String(ch, start, length)));
            }
            else if (IN_BACKUP_SAVE)
            {
                myParsedSet.setBackupSave(new String(ch, start, length));
            }
            else if (IN_BACKUP_TIME)
            {
                myParsedSet.setBackupInterval(new String(ch, start, length));
            }
        }

        if (IN_VIN)
        {
            // Vehicle fields go into vehicleData. A VIN or other vehicle tag before any Vehicle
            // start finds it null and throws NullPointerException.
            vehicleData.setVIN(new String(ch, start, length));
        }
        else if (IN_TYPE)
        {
            // Numeric fields throw NumberFormatException on empty or non-numeric text.
            vehicleData.setType(Integer.parseInt(new String(ch, start, length)));
        }
        else if (IN_PLATE)
        {
            vehicleData.setPlateNumber(new String(ch, start, length));
        }
        else if (IN_INSURANCE)
        {
            vehicleData.setInsurance(new String(ch, start, length));
        }
        else if (IN_YEAR)
        {
            // Year must be whole-number text, so "2010" works but "2010.0" does not.
            vehicleData.setYear(Integer.parseInt(new String(ch, start, length)));
        }
        else if (IN_MAKE)
        {
            vehicleData.setMake(new String(ch, start, length));
        }
        else if (IN_MODEL)
        {
            vehicleData.setModel(new String(ch, start, length));
        }
        else if (IN_TIRE_SIZE)
        {
            vehicleData.setTireSize(new String(ch, start, length));
        }
        else if (IN_TIRE_PRESSURE)
        {
            vehicleData.setTirePressure(Float.parseFloat(new String(ch, start, length)));
        }
        else if (IN_MILEAGE)
        {
            // Mileage is parsed as a double, so both "1500" and "1500.5" are accepted.
            vehicleData.setMileage(Double.parseDouble(new String(ch, start, length)));
        }
        else if (IN_VEHICLE_NOTES)
        {
            vehicleData.setNotes(new String(ch, start, length));
        }
        else if (IN_DISTANCE_UNIT)
        {
            vehicleData.setDistanceUnit(Integer.parseInt(new String(ch, start, length)));
        }
        else if (IN_VOLUME_UNIT)
        {
            vehicleData.setVolumeUnit(Integer.parseInt(new String(ch, start, length)));
        }
        else if (IN_MAINT_TYPE)
        {
            // Maintenance and fill-up fields go to maintenanceData, the record from the latest
            // Maintenance or Fillup start.
            maintenanceData.setType(Integer.parseInt(new String(ch, start, length)));
        }
        else if (IN_MAINT_DESC)
        {
            maintenanceData.setDescription(new String(ch, start, length));
        }
        else if (IN_MAINT_MILEAGE)
        {
            maintenanceData.setMileage(Double.parseDouble(new String(ch, start, length)));
        }
        else if (IN_MAINT_DATE)
        {
            // MaintDate must be a whole number within the long range; text with a decimal point,
            // such as "1.5", is rejected.
            maintenanceData.setDate(Long.parseLong(new String(ch, start, length)));
        }
        else if (IN_MAINT_COST)
        {
            maintenanceData.setCost(Float.parseFloat(new String(ch, start, length)));
        }
        else if (IN_MAINT_LOC)
        {
            maintenanceData.setLocation(new String(ch, start, length));
        }
        else if (IN_MAINT_GALLONS)
        {
            maintenanceData.setGallons(Float.parseFloat(new String(ch, start, length)));
        }
        else if (IN_MAINT_TANK)
        {
            // Stores true only for "true", ignoring case, as described at the AutoBackup branch.
            maintenanceData.setFull(Boolean.parseBoolean(new String(ch, start, length)));
        }
        else if (IN_MAINT_NOTES)
        {
            maintenanceData.setNotes(new String(ch, start, length));
        }
        else if (IN_ALERT_TYPE)
        {
            // Alert fields go to alertData, the record from the latest Alert start.
            alertData.setType(Integer.parseInt(new String(ch, start, length)));
        }
        else if (IN_ALERT_DESC)
        {
            alertData.setDescription(new String(ch, start, length));
        }
        else if (IN_ALERT_MILEAGE)
        {
            // AlertMileage and ExtraMileage parse as long, so "1500" is accepted and "1500.0"
            // throws NumberFormatException. StartMileage, below, parses as double and accepts
            // either form.
            alertData.setMileage(Long.parseLong(new String(ch, start, length)));
        }
        else if (IN_ALERT_START_MILEAGE)
        {
            // StartMileage text is stored through setEndMileage.
            alertData.setEndMileage(Double.parseDouble(new String(ch, start, length)));
        }
        else if (IN_ALERT_EXTRA_MILEAGE)
        {
            alertData.setExtraMiles(Long.parseLong(new String(ch, start, length)));
        }
        else if (IN_ALERT_DATE)
        {
            alertData.setDate(Long.parseLong(new String(ch, start, length)));
        }
        else if (IN_ALERT_START_DATE)
        {
            // StartDate text is stored through setEndDate.
            alertData.setEndDate(Long.parseLong(new String(ch, start, length)));
        }
        else if (IN_ALERT_EXTRA_TIME)
        {
            alertData.setExtraTime(Long.parseLong(new String(ch, start, length)));
        }
        else if (IN_ALERT_ENABLED)
        {
            alertData.setEnabled(Boolean.parseBoolean(new String(ch, start, length)));
        }
        else if (IN_ALERT_EXPIRED)
        {
            // Like every branch here, this runs again for each new piece of text, so the last call
            // decides the value from the element's whole text.
            alertData.setExpired(Boolean.parseBoolean(new String(ch, start, length)));
        }
    }
}
