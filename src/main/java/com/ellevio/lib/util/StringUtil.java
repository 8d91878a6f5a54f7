package com.ellevio.lib.util;

import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

/**
 * Every converter returns 0 (or null for toBytes) on bad input and logs instead of throwing, so a
 * result of 0 cannot be told apart from the input "0".
 */
public class StringUtil {

/**
 * 16진수 문자 두 개를 한 개의 byte 로 변환하기 위한 상수
 */
	
	private static final int EVEN = 2;

/**
 * Tag 문자열
 */

	private static final String TAG = StringUtil.class.getSimpleName();

	/**
	 * 입력된 문자열이 Null 이거나 "" (Empty)의 여부를 반환
	 * @param source 입력 문자열
	 * @return Empty 여부
	 */
	
	public static boolean isNullOrEmpty(String source) {
		return source == null || source.length() == 0;
	}
	
	/**
	 * 입력된 문자열이 null 일 경우 "" 로 반환하고, 그렇지 않은 경우 입력 문자열을 그대로 반환
	 * @param source 입력 문자열
	 * @return Null 문자열
	 */

	public static String getNull(String source) {
		return source == null ? "" : source;
	}
	
	/**
	 * 입력된 문자열을 32비트 정수형으로 변환
	 * @param source 입력 문자열
	 * @return 32비트 정수
	 */

	public static int toInteger(String source) {
		try {
			// Parsing as long accepts inputs past int range; the cast keeps only the low 32 bits,
			// e.g. "4294967297" becomes 1.
			return (int)Long.parseLong(source);
		} catch( Exception e ) {
			// Do noting.
		}
		
		ATLog.e(TAG, "ERROR. toInteger([%s]) - Failed to convert string", 
			source);
		
		return 0;
	}
	
	/**
	 * 입력된 문자열을 32비트 정수형으로 변환
	 * @param source 입력 문자열 
	 * @param radix 진수
	 * @return 32비트 정수
	 */
	
	public static int toInteger(String source, int radix) {
		try {
			return (int)Long.parseLong(source, radix);
		} catch( Exception e ) {
			// Do noting.
		}
		
		ATLog.e(TAG, "ERROR. toInteger([%s]) - Failed to convert string", 
			source);
		
		return 0;
	}
	
	/**
	 * 입력된 문자열을 16비트 정수형으로 변환
	 * @param source 입력 문자열
	 * @return 16비트 정수
	 */

	public static short toShort(String source) {
		try {
			// Values outside short range keep their low 16 bits, e.g. "65535" becomes -1 and
			// "70000" becomes 4464.
			return (short)(Integer.parseInt(source) & 0xFFFF);
		} catch( Exception e ) {
			// Do noting.
		}
		
		ATLog.e(TAG, "ERROR. toShort([%s]) - Failed to convert string", 
			source);
		
		return 0;
	}
	
	/**
	 * 입력된 문자열을 16비트 정수형으로 변환
	 * @param source 입력 문자열 
	 * @param radix 진수
	 * @return 16비트 정수
	 */
	
	public static short toShort(String source, int radix) {
		try {
			return (short)(Integer.parseInt(source, radix) & 0xFFFF);
		} catch( Exception e ) {
			// Do noting.
		}
		
		ATLog.e(TAG, "ERROR. toShort([%s]) - Failed to convert string", 
			source);
		
		return 0;
	}

	/**
	 * 입력된 문자열을 8비트 정수형으로 변환
	 * @param source 입력 문자열
	 * @return 8비트 정수
	 */
	
	public static byte toByte(String source) {
		try {
			// Values outside byte range keep their low 8 bits, e.g. "255" becomes -1 and "256"
			// becomes 0.
			return (byte)(Integer.parseInt(source) & 0xFF);
		} catch( Exception e ) {
			// Do noting.
		}
		
		ATLog.e(TAG, "ERROR. toByte([%s]) - Failed to convert string", 
			source);

		return 0;
	}
	
	/**
	 * 입력된 문자열을 8비트 정수형으로 변환
	 * @param source 입력 문자열
	 * @param radix 진수
	 * @return 8비트 정수
	 */
	
	public static byte toByte(String source, int radix) {
		try {
			return (byte)(Integer.parseInt(source, radix) & 0xFF);
		} catch( Exception e ) {
			// Do noting.
		}

		ATLog.e(TAG, "ERROR. toByte([%s]) - Failed to convert string", 
			source);

		return 0;
	}
	
	/**
	 * 입력된 문자열을 바이트열로 반환
	 * @param source 입력 문자열
	 * @return 파싱된 바이트열
	 */
	
	public static byte[] toBytes(String source) {
		if( isNullOrEmpty(source) ) {
			return null;
		}
		
		// An odd-length string gets a trailing "0", so the last digit becomes a high nibble: "ABC"
		// gives {0xAB, 0xC0}.
		if( (source.length()%EVEN) != 0 ) {
			source = source + "0";
		}
		
		int len = source.length() / EVEN;
		byte[] data = new byte[len];
		
		for( int i=0; i<len; i++ ) {
			try {
				// Two hex digits parse to 0..255, and the byte cast wraps the upper half, e.g.
				// "FF" is stored as -1.
				data[i] = (byte)Integer.parseInt(
					source.substring(EVEN*i, (EVEN*i)+EVEN), 16);
			} catch( Exception e ) {
				ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to convert data", 
					ATLog.getMethodName(), source);
				// A non-hex pair stops the loop, but the full-length array is still returned, with
				// the bytes from that pair on left 0.
				break;
			}
		}
		
		return data;
	}
	
	/**
	 * 입력된 문자열을 아스키 문자열로 변환
	 * @param source 입력 문자열
	 * @return 아스키 문자열
	 */
	
	public static String toAscii(String source) {
		byte[] data = toBytes(source);
		return BitConvert.toString(data);
	}
	
	/**
	 * 입력된 문자열(아스키 문자열)을 16진수 표기로 변환
	 * @param source 입력 문자열
	 * @return 파싱된 문자열
	 */

	public static String toHex(String source) {
		byte[] bytes = BitConvert.toBytes(source);

		// The result is "" rather than null when BitConvert yields no bytes.
		if (bytes == null) {
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		
		for( byte data : bytes ) {
			// A negative byte still prints as two digits, e.g. -1 becomes "FF".
			builder.append(String.format(Locale.US, "%02X", data));
		}
		
		return builder.toString();
	}
	
	/**
	 * 지정된 길이 만큼 왼쪽에 문자를 채움
	 * @param source 입력 문자열
	 * @param length 최대길이
	 * @param ch 채울 문자
	 * @return 출력문자열
	 */

	public static String padLeft(String source, int length, char ch) {
		StringBuilder builder = new StringBuilder();
		
		try {
			// A null source is logged and returned as null. A source already at or past length is
			// returned unchanged, e.g. padLeft("7", 3, '0') gives "007".
			if( source.length() >= length ) {
				return source;
			}
			
			int len = length - source.length();
			
			for( int i=0; i<len; i++ ) {
				builder.append(ch);
			}
			
			return builder.append(source).toString();
		} catch( Exception e ) {
			ATLog.e(TAG, e, "ERROR. padLeft([%s], %d, [%c]) - Failed to pad left", 
				source, length, ch);
		}
		
		return source;
	}
	
	/**
	 * 지정된 길이 만큼 오른쪽에 문자를 채움
	 * @param source 입력 문자열
	 * @param length 최대길이
	 * @param ch 채울 문자
	 * @return 출력문자열
	 */

	public static String padRight(String source, int length, char ch) {
		StringBuilder builder = new StringBuilder(source);
		
		try {
			if( source.length() >= length ) {
				return source;
			}
			
			int len = length - source.length();
			
			for( int i=0; i<len; i++ ) {
				builder.append(ch);
			}
			
		} catch( Exception e ) {
			ATLog.e(TAG, e, "ERROR. padRight([%s], %d, [%c]) - Failed to pad right", 
				source, length, ch);
			return source;
		}
		
		return builder.toString();
	}
}
