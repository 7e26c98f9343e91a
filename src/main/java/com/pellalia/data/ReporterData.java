/*
 * Holds one reporter's name, point count and caliber, set once by the constructor and read through
 * getters.
 */
package com.pellalia.data;

/** One row of the lead reporters list. */
public class ReporterData {

	private String name;
	private int points;
	private String caliber;

	public ReporterData(String name, int points, String caliber) {
		this.name = name;
		this.points = points;
		this.caliber = caliber;
	}

	public String getName() {
		return name;
	}

	public int getPoints() {
		return points;
	}

	public String getCaliber() {
		return caliber;
	}
}
