package com.meldelix.draw2;

import com.meldelix.core.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

public class GameStringUtils {

    private static final String TAG = GameStringUtils.class.getSimpleName();

    /**
     * Index n-1 holds the numeral for digit n, so digit 0 is skipped by the > 0 checks below.
     */
    private static final String[] ONES = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};
    private static final String[] TENS = {"X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC"};
    private static final String[] HUNDREDS = {"C", "CC", "CCC", "CD", "D", "DC", "DCC", "DCCC", "CM"};

    /**
     * Returns the URL decoded version of the input String. If can't be decoded will return the same string as is.
     */
    public static String decodeUrl( String str ) {

        // Converts '+' to a space before decoding. URLDecoder would do the same, so the result is
        // unchanged.
        str = str.replace('+', ' ');
        try {
            str = URLDecoder.decode(str, "UTF-8");
        }
        catch ( UnsupportedEncodingException e ) {
            // UTF-8 is always supported, so this catch is not expected to run.
            e.printStackTrace();
        }
        catch ( IllegalArgumentException e ) {
            Log.d(TAG, "Unable to decode url String.");
        }
        return str;
    }

    /**
     * Converts a number to Roman numerals; the thousands are written as repeated Ms. If number is 0 or less
     * will immediately return a String representing the integer.
     */
    public static String toRoman( final int input ) {

        if ( input <= 0 ) {
            return Integer.toString(input);
        }

        final int onesPlace = input % 10;
        // For example, 1994 gives ones 4, tens 9, hundreds 9, thousands 1, which produces
        // "MCMXCIV".
        final int tensPlace = ( input - onesPlace ) % 100 / 10; // do same for 100s and 1000s

        final int hundredsPlace = ( input - tensPlace - onesPlace ) % 1000 / 100;
        final int thousandsPlace = input / 1000;

        final StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < thousandsPlace; ++i ) {
            sb.append("M"); // Roman numerals represent thousands place as number of Ms
        }
        if ( hundredsPlace > 0 ) {
            sb.append(HUNDREDS[hundredsPlace - 1]);
        }
        if ( tensPlace > 0 ) {
            sb.append(TENS[tensPlace - 1]);
        }
        if ( onesPlace > 0 ) {
            sb.append(ONES[onesPlace - 1]);
        }

        return sb.toString();
    }

    /**
     * compares two version strings in the format of 1.2, 2.1, 5.4, etc. where the side with fewer '.'s than the other is older. If the two strings
     * differ in number of '.'s and match up to the length of the shorter string then the newer version is the one with more '.'s. Example:
     * [ 1.2 vs 1.2.1 -> 1.2.1 newer ]
     * 
     * @param version1 First version
     * @param version2 Second version
     * @return -1 if version1 is older than version2. 1 if version1 is newer than version2, 0 if they are the same.
     */
    public static int compareVersions( final String version1, final String version2 ) {

        // Parsing stops at the first part that is not an integer, so "1.2b" compares the same as
        // "1.2".
        final Scanner version1Scanner = new Scanner(version1);
        final Scanner version2Scanner = new Scanner(version2);

        version1Scanner.useDelimiter("\\.");
        version2Scanner.useDelimiter("\\.");
        while ( version1Scanner.hasNextInt() && version2Scanner.hasNextInt() ) {
            final int node1 = version1Scanner.nextInt();
            final int node2 = version2Scanner.nextInt();

            if ( node1 < node2 ) {
                return -1;
            }
            else if ( node1 > node2 ) {
                return 1;
            }
        }

        // With equal shared parts, the version with more integer parts left is newer. For example,
        // "1.2.1" beats "1.2".
        return version1Scanner.hasNextInt() ? 1 : ( version2Scanner.hasNextInt() ? -1 : 0 );
    }

    public static String md5( final String inputString ) {

        // Null and empty input come back unchanged rather than hashed.
        if ( inputString == null || inputString.length() == 0 ) {
            return inputString;
        }

        String digest = inputString;
        try {
            final MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(inputString.getBytes());
            // The digest is written as 32 lowercase hex digits.
            digest = String.format("%032x", new BigInteger(1, m.digest()));
        }
        catch ( final NoSuchAlgorithmException ex ) {
            Log.d(TAG, "Unable to calculate md5 Hash of String.");
        }

        return digest;
    }
}
