package com.dornevan.components.taskmanagement.dos;

/**
 * <p>
 * The way point coordinates of a Task
 * </p>
 */
public class TaskWayPointCoordinates extends AbstractTaskGeoPlace {

	/**
	 * The geo way point description.
	 */
	private String description;

	/**
	 * The geo way point city address.
	 */
	private String cityAddress;

	/**
	 * The geo way point country address.
	 */
	private String countryAddress;

	/**
	 * The geo latitude point description.
	 */
	private String latitude;

	/**
	 * The geo longitude point description.
	 */
	private String longitude;

	/**
	 * The geo postal code description.
	 */
	private String postalCode;

	/**
	 * The geo way point street address
	 */
	private String streetAddress;

	/**
	 * The geo way point id.
	 */
	private int taskGeoObjectId;

	/**
	 * The digital local Id
	 */
	private String digitalObjectLocalId;


	public String getCityAddress() {
		return cityAddress;
	}

	public void setCityAddress(String cityAddress) {
		this.cityAddress = cityAddress;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	/**
	 * <p>
	 * Joins the full address strings
	 * </p>
	 *
	 * @return The full address string
	 */
	public String getFullAddress() {

		// The parts are joined in the order street, city, postal code, with single spaces. Country
		// and description are never included. Null or empty parts are skipped without extra
		// spaces, so "A", null, "B" gives "A B", and all empty gives "".
		final StringBuilder stringBuilder = new StringBuilder();

		// Only the exact empty string is skipped. A whitespace-only value is still appended.
		if(streetAddress != null && !streetAddress.equals(""))
			stringBuilder.append(streetAddress);



		if(cityAddress != null && !cityAddress.equals("")){

			if(stringBuilder.length() > 0)
				stringBuilder.append(" ");

			stringBuilder.append(cityAddress);
		}

		if(postalCode != null && !postalCode.equals("")){

			if(stringBuilder.length() > 0)
				stringBuilder.append(" ");

			stringBuilder.append(postalCode);
		}

		return stringBuilder.toString();
	}

	public String getCountryAddress() {
		return countryAddress;
	}

	public void setCountryAddress(String countryAddress) {
		this.countryAddress = countryAddress;
	}
	
	@Override
	public String toString(){
		
		// countryAddress, taskGeoObjectId and digitalObjectLocalId are not part of this text.
		return String.format(
				"TaskWayPointCoordinates [cityAddress=%s, description=%s, latitude=%s, longitude=%s, postalCode=%s, streetAddress=%s, toString()=%s]",
				cityAddress, description, latitude, longitude, postalCode,
				streetAddress, super.toString());
	}

	public int getTaskGeoObjectId() {
		return taskGeoObjectId;
	}

	public void setTaskGeoObjectId(int taskGeoObjectId) {
		this.taskGeoObjectId = taskGeoObjectId;
	}

	public String getDigitalObjectLocalId() {
		return digitalObjectLocalId;
	}

	public void setDigitalObjectLocalId(String digitalObjectLocalId) {
		this.digitalObjectLocalId = digitalObjectLocalId;
	}

	
	
}
