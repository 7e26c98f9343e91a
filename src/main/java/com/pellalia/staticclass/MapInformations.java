/*
 * Holds map point data in shared static lists, one list per attribute; all start null until
 * assigned.
 */
package com.pellalia.staticclass;

import java.util.ArrayList;

public class MapInformations {
	public static ArrayList<Integer> _id;
	public static ArrayList<String> _latitude;
	public static ArrayList<String> _longitude;
	public static ArrayList<String> _title;
	public static ArrayList<String> _details;
	public static ArrayList<String> _imageLink;
	
	

}
