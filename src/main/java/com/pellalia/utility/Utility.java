/*
 * Parses football JSON (statistics from a raw resource, and team videos, live-score events and
 * live matches from response strings) into public static arrays and a hashtable, and adds helpers
 * for reading a stream as text and for scaling or rounding bitmaps. The parsers return nothing: a
 * caller runs one, then reads the static fields it fills, so every caller shares them and each
 * parse replaces what an earlier one of the same kind left. The three string parsers also set
 * codeStr, which is their only sign of how the response went. isKeyOkay is the presence check used
 * before every field is read.
 */
package com.pellalia.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {

	/**
	 * After a statistics parse this holds only the last row, because each row gets a fresh array;
	 * all rows are reached through hashtable.
	 */
	public static String[] statArray = null;
	/**
	 * Arrays filled together by one parser share an index, so slot i of each describes the same
	 * entry. They are replaced only when a response has code "1" and its list is present;
	 * otherwise the previous arrays stay.
	 */
	public static String[] videoStr = null, eventTypeLongDescription = null, team = null, minute = null, player = null, score = null,
	matchStr = null, matchId = null,contest = null, start= null, status= null, team1= null, team2= null, team1Goal= null, team2Goal= null, period= null;
	
	/**
	 * "1" after a successful response, "" when the response has no usable "code", and "0" when
	 * parsing threw.
	 */
	public static String codeStr = "";
	
	public static final String AD_KEY = "YOUR_AD_KEY";
	
	/**
	 * Maps each row's position in "Statistics", from 0 upward, to that row's strings.
	 */
	public static Hashtable<Integer, String[]> hashtable = null;
	
	public static void jsonParsedForStatistics(Context context, int jsonFilePath){
		String data = "";
		// -1 marks that there is no resource to read.
		if(jsonFilePath!= -1){
			try{
				data = convertStreamToString(context.getResources().openRawResource(jsonFilePath));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				// If reading failed, data is still "", so this throws and the catch below only
				// logs it.
				JSONObject jsonObj = new JSONObject(data);

				// When "Statistics" is missing or null, hashtable is not recreated and keeps what
				// an earlier parse stored.
				if(isKeyOkay(jsonObj, "Statistics")==2){

					JSONArray jArray = jsonObj.getJSONArray("Statistics");

					int statSIZE = jArray.length();
					hashtable = new Hashtable<Integer, String[]>();

					for(int i = 0; i < statSIZE ; i++){
						JSONArray jsonInsideArr = jArray.getJSONArray(i);

						int statArrSize = jsonInsideArr.length();

						statArray = new String[statArrSize];
						
						for(int j = 0; j < statArrSize ; j++){
							statArray[j] = jsonInsideArr.getString(j);
							Log.i("PARSER-ANSWERS", "statArray["+j+"]: "+statArray[j]);
							
						}
						Log.i("BREAK", "/////////////////");
						hashtable.put(i, statArray);
					}
				}

				Log.i("PARSER", "END OF PARSING");

			}

			catch (Exception e) {  
				e.printStackTrace();  
			}  
		}
		else{
			Log.e("PARSER", "No DATA available to parse");
		}
	}
	
	public static void jsonParsedForTeamVideos(Context context, String videoTeamUrl){
		String data = videoTeamUrl;
		
		try{
			JSONObject jsonObj = new JSONObject(data);
			
			// A response without "code" is not a success, whatever the previous parse set.
			codeStr = "";
			// getString coerces non-string values, so a numeric {"code":1} still gives "1" and
			// passes the check below.
			if(isKeyOkay(jsonObj, "code")==2){
				codeStr = jsonObj.getString("code");
			}
			
			Log.d("CODE", "::"+codeStr);
			
			if(codeStr.equalsIgnoreCase("1")){

				if(isKeyOkay(jsonObj, "data")==2){

					JSONArray jArray = jsonObj.getJSONArray("data");

					int statSIZE = jArray.length();

					// A slot whose entry has no "videoUrl" stays null.
					videoStr = new String[statSIZE];

					for(int i = 0; i < statSIZE ; i++){
						JSONObject insideObj = jArray.getJSONObject(i);

						if(isKeyOkay(insideObj, "videoUrl")==2){
							// TextUtils.split treats "=" as a regex and splits at every match, so
							// "x?v=abc" gives "abc", while "a=b=c" gives "b". Without any "=",
							// index 1 throws and the catch sets codeStr to "0".
							String[] targerOneString = android.text.TextUtils.split(insideObj.getString("videoUrl"), "=");
							videoStr[i] = targerOneString[1];
							Log.i("PARSER-ANSWERS", "video["+i+"]: "+videoStr[i]);
						}

					}
				}
			}

			Log.i("PARSER", "END OF PARSING");

		}

		catch (Exception e) {  
			e.printStackTrace();  
			codeStr = "0";
		}  
	}
	
	public static void jsonParsedForLiveScoreDetails(Context context, String liveScoreDetails){
		String data = liveScoreDetails;
		
		try{
			JSONObject jsonObj = new JSONObject(data);
			
			codeStr = "";
			if(isKeyOkay(jsonObj, "code")==2){
				codeStr = jsonObj.getString("code");
		}
			
			Log.d("CODE", "::"+codeStr);
			
			if(codeStr.equalsIgnoreCase("1")){

				if(isKeyOkay(jsonObj, "data")==2){

					JSONArray jArray = jsonObj.getJSONArray("data");

					int statSIZE = jArray.length();

					eventTypeLongDescription = new String[statSIZE];
					team = new String[statSIZE];
					minute = new String[statSIZE];
					player = new String[statSIZE];
					score = new String[statSIZE];

					for(int i = 0; i < statSIZE ; i++){
						JSONObject insideObj = jArray.getJSONObject(i);
						
						if(isKeyOkay(insideObj, "eventTypeLongDescription")==2){
							// Values here are trimmed, unlike the live-match fields, so " Goal "
							// is stored as "Goal".
							eventTypeLongDescription[i] = insideObj.getString("eventTypeLongDescription").trim();
							Log.i("PARSER-ANSWERS", "eventTypeLongDescription["+i+"]: "+eventTypeLongDescription[i]);
						}
						
						if(isKeyOkay(insideObj, "team")==2){
							team[i] = insideObj.getString("team").trim();
							Log.i("PARSER-ANSWERS", "team["+i+"]: "+team[i]);
						}
						
						if(isKeyOkay(insideObj, "minute")==2){
							minute[i] = insideObj.getString("minute").trim();
							Log.i("PARSER-ANSWERS", "minute["+i+"]: "+minute[i]);
						}
						
						if(isKeyOkay(insideObj, "player")==2){
							player[i] = insideObj.getString("player").trim();
							Log.i("PARSER-ANSWERS", "player["+i+"]: "+player[i]);
						}
						
						if(isKeyOkay(insideObj, "score")==2){
							score[i] = insideObj.getString("score").trim();
							Log.i("PARSER-ANSWERS", "score["+i+"]: "+score[i]);
						}

					}
				}
			}

			Log.i("PARSER", "END OF PARSING");

		}

		catch (Exception e) {  
			e.printStackTrace();  
			codeStr = "0";
		}  
	}
	
	public static void jsonParsedForLiveScore(Context context, String liveScoreUrl){
		String data = liveScoreUrl;
		JSONObject dataObj = null;
		
		try{

			JSONObject jsonObj = new JSONObject(data);
			
			codeStr = "";
			if(isKeyOkay(jsonObj, "code")==2)
				codeStr = jsonObj.getString("code");

			Log.d("CODE", "::"+codeStr);
			
			if(codeStr.equalsIgnoreCase("1")){
				
				if(isKeyOkay(jsonObj, "data")==2)
					dataObj = jsonObj.getJSONObject("data");

				// When "data" is absent or null, dataObj stays null, this call throws, and the
				// catch sets codeStr to "0".
				if(isKeyOkay(dataObj, "matches")==2){
					
					JSONArray jArray = dataObj.getJSONArray("matches");

					int statSIZE = jArray.length();

					matchStr = new String[statSIZE];
						matchId = new String[statSIZE];
					contest = new String[statSIZE];
					start = new String[statSIZE];
					status = new String[statSIZE];
					team1 = new String[statSIZE];
					team2 = new String[statSIZE];
					team1Goal = new String[statSIZE];
					team2Goal = new String[statSIZE];
					period = new String[statSIZE];

					for(int i = 0; i < statSIZE ; i++){
						JSONObject insideObj = jArray.getJSONObject(i);
							
							if(isKeyOkay(insideObj, "matchId")==2){
								// Stored exactly as sent, without trimming.
								matchId[i] = insideObj.getString("matchId");
								Log.i("PARSER-ANSWERS", "matchId["+i+"]: "+matchId[i]);
							}
							
							if(isKeyOkay(insideObj, "contest")==2){
								contest[i] = insideObj.getString("contest");
								Log.i("PARSER-ANSWERS", "contest["+i+"]: "+contest[i]);
						}
							
							if(isKeyOkay(insideObj, "start")==2){
								start[i] = insideObj.getString("start");
								Log.i("PARSER-ANSWERS", "start["+i+"]: "+start[i]);
							}
							
							if(isKeyOkay(insideObj, "status")==2){
								status[i] = insideObj.getString("status");
								Log.i("PARSER-ANSWERS", "status["+i+"]: "+status[i]);
							}
							
							if(isKeyOkay(insideObj, "team1")==2){
								team1[i] = insideObj.getString("team1");
								Log.i("PARSER-ANSWERS", "team1["+i+"]: "+team1[i]);
							}
							if(isKeyOkay(insideObj, "team2")==2){
								team2[i] = insideObj.getString("team2");
								Log.i("PARSER-ANSWERS", "team2["+i+"]: "+team2[i]);
							}
							
							if(isKeyOkay(insideObj, "team1Goal")==2){
								team1Goal[i] = insideObj.getString("team1Goal");
								Log.i("PARSER-ANSWERS", "team1Goal["+i+"]: "+team1Goal[i]);
				}
							
							if(isKeyOkay(insideObj, "team2Goal")==2){
								team2Goal[i] = insideObj.getString("team2Goal");
								Log.i("PARSER-ANSWERS", "team2Goal["+i+"]: "+team2Goal[i]);
				}
							
							if(isKeyOkay(insideObj, "period")==2){
								period[i] = insideObj.getString("period");
								Log.i("PARSER-ANSWERS", "period["+i+"]: "+period[i]);
			}
				
							
					}
}
			}

			Log.i("PARSER", "END OF PARSING");

		}

		catch (Exception e) {  
			e.printStackTrace();  
			codeStr = "0";
		}  
	}
	
	// 2: key present with a value, 1: key present but null, 0: key missing
	public static int isKeyOkay(JSONObject dynamicObj, String key){

		// For {"a":null}, key "a" gives 1, "a" with any other value gives 2, and "b" gives 0. has
		// is tested first because isNull is also true for a missing key.
		if(dynamicObj.has(key)){
			if(!dynamicObj.isNull(key)){
				return 2;
			}
			else{
				return 1;
			}
		}
		else{
			return 0;
		}

	}

	public static String convertStreamToString(InputStream is) throws Exception {

		// The server's JSON and the raw resources are UTF-8; a byte sequence that is not valid
		// UTF-8 is replaced, so decoding never fails.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  

		StringBuffer sb = new StringBuffer();
		String line = null;  
		while ((line = reader.readLine()) != null) {
			// Each line, the last included, ends with "\n", so "\r\n" endings come back as "\n"
			// and the text always ends in a newline when it is not empty.
			sb.append(line + "\n");  
		}  
		is.close(); 
		return sb.toString();  
	}

	/**
	 * Decodes a picture file sampled down to a width of minWidth or more, so a large photo is
	 * never held full size. Null when the file can't be decoded.
	 */
	public static Bitmap decodeFileAtWidth(String filePath, int minWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// A 4000-pixel-wide file with minWidth 1000 gives a sample size of 4 and a 1000-pixel
		// width. For 3000 pixels the value is 3, which the decoder rounds down to the power of two
		// 2, giving 1500. A file narrower than minWidth gives 0, which is treated as 1.
		options.inSampleSize = options.outWidth / minWidth;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels) {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(result);
			// Only the alpha of this colour affects the result, because SRC_IN below keeps the
			// source pixels wherever this shape was drawn; its RGB never shows.
			int color = 0xff424242;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			// Starts from a fully transparent canvas, so anything outside the rounded shape ends
			// up transparent.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// pixels is both the x and y corner radius, so a 100×100 bitmap with pixels 50 comes
			// out as a circle.
			canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN draws the source bitmap only where the rounded rectangle already has alpha, which
		// cuts off the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));	

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return result;
	}
}
