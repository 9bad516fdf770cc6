/*
 * Checks the running app against fixed values: isTampered joins four int fields, each converted by
 * binaryToDecimal, with the character whose code is separatorCode, then compares the result with
 * ApiConfig.appVersion and compares text built by intsToString with the app name minus its first
 * character. Any mismatch returns true.
 */
package app.core;

import com.pk.taxoid.app.Application;
import app.config.ApiConfig;

public class IntegrityChecker {
    private int code1 = 0B1011;
    private int code2 = 0B0;
    private int code3 = 101;
    private int code4 = 10111000;
    private int separatorCode = 0x2E;

    public String buildKeyOne(){
        int[] code = {};
        return intsToString(code);
    }

    public String buildKeyTwo(){
        int[] code = {};
        return intsToString(code);
    }

    public boolean isTampered(){
        String separator = Character.toString((char) separatorCode);
        String versionKey = binaryToDecimal(code1)+
                separator+
                binaryToDecimal(code2)+
                separator+
                binaryToDecimal(code3)+
                separator+
                binaryToDecimal(code4);
        int[] expected = {};

        String expectedClass = intsToString(expected);
        if (!versionKey.equals(ApiConfig.appVersion) || !expectedClass.equals(Application.getAppName().substring(1)))
            return true; //tampered app
        else return false; //app is untampered
    }

    // reads the decimal digits of the value as binary digits
    private int binaryToDecimal(int binary)
    {
        int Decimal = 0, i = 0;

        while(binary != 0)
        {
            // Each decimal digit is weighted by 2 to the power i; for 110 this gives 0*1 + 1*2 +
            // 1*4 = 6, and digits above 1 are added with their own value.
            int dec = binary % 10;
            Decimal = (int) (Decimal + dec * Math.pow(2, i));
            binary = binary/10;
            i++;
        }

        return Decimal;
    }

    private String intsToString(int[] code){
        StringBuilder sb = new StringBuilder();
        for (int ch: code) {
            sb.append((char)ch);
        }
        return sb.toString();
    }
}
