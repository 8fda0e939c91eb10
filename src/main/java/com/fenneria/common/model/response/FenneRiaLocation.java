package com.fenneria.common.model.response;

/**
 * Qrop response that also carries a place on the map.
 */
public class FenneRiaLocation extends FenneRiaStandard {

	//Latitude of the place
	protected String latitude;
	//Longitude of the place
	protected String longitude;
	//Map zoom level to show the place at
	protected String zoom_level;

}
