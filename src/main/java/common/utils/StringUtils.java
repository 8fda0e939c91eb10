package common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * String helper methods.
 * 
 * 
 */
public class StringUtils {
	
	/**
	 * 
	 * <code>convertStreamToString</code> used to convert a stream to string.
	 * 
	 * @param is
	 *            a Inputstream
	 * @return a String which is based on the Inputstream.
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {
		// A null stream yields the empty string.
		String s = "";

		if (is != null) {
			Writer writer = new StringWriter();
			
			char[] buffer = new char[1024];
			
			// Bytes are decoded as UTF-8 in 1024-char chunks; the stream is closed even when
			// reading throws.
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				
				int n;
				
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			
			s = writer.toString();
		}
		
		return s;
	}


	/**
	 * check that none of the given Strings is empty
	 * 
	 * @param strs
	 * @return
	 */
	public static boolean isNotEmpty(String... strs){
		// True when no argument is null or empty; with no arguments at all it is true.
		for(String eachStr : strs){
			if(isStringEmpty(eachStr)){
				return false;
			}
		}

		return true;
	}
	
	/**
	 * check all given String is empty or not
	 * 
	 * @param strs
	 * @return
	 */
	public static boolean isEmpty(String... strs){
		// True only when every argument is null or empty, and true for no arguments.
		for(String eachStr : strs){
			if(!isStringEmpty(eachStr)){
				return false;
			}
		}

		return true;
	}
	
	/**
	 * check if one or more strings in the array is empty
	 * 
	 * @param strs
	 * @return
	 */
	public static boolean containsEmpty(String... strs){
		// Exactly the negation of isNotEmpty; false for no arguments.
		boolean containsEmpty = false;

		for(String eachStr : strs){
			if(isStringEmpty(eachStr)){
				containsEmpty = true;
				break;
			}
		}

		return containsEmpty;
	}
	
	/**
	 * check  given String is empty or not
	 * @return
	 */
	private static boolean isStringEmpty(String str){
		return str == null || str.length() == 0;
	}
	
	/**
	 * common use of private constructor not be instantiated.
	 */
	private StringUtils() {
	}
}
