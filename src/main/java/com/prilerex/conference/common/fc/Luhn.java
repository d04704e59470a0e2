/*
 * Computes a Luhn check digit for a string of digits and stars, each star counted as the digits
 * 11, with the rightmost input digit doubled.
 */
package com.prilerex.conference.common.fc;

public class Luhn {
	public static char Calculate(String s)
    {
    	s = s.replace("*", "11");
        int[][] weightedDigit = {{0,2,4,6,8,1,3,5,7,9},{0,1,2,3,4,5,6,7,8,9}};
        int sum = 0;
        int n = 0;
        for (int i = s.length() - 1; i >= 0; i--)
        {
            sum += weightedDigit[n++ & 1][Character.digit(s.charAt(i), 10)];
        }
        sum %= 10;
        return (char)((sum == 0 ? sum : 10 - sum) + '0');
    }
}
