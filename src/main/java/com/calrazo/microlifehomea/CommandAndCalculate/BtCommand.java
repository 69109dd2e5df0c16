/*
 * Builds command packets for the device. Each packet is a new array laid out as 0x4d, 0xFF, a
 * length byte, a command code, any arguments, and a final byte. The final byte is the low 8 bits
 * of the sum of the bytes before it. Most commands are fixed arrays. writeTime2BPM fills in the
 * current local time, and writeNewUserIDToBTCommandForUserCurrent fills in the given ID; both
 * compute the last byte at run time.
 */
package com.calrazo.microlifehomea.CommandAndCalculate;

import android.util.Log;

import java.util.Calendar;

/**
 * For BPM Command Use
 */
public class BtCommand {

    public static byte[] readAllDataCommandForUsual() {
        // Checksum example: 0x4d + 0xFF + 0x02 + 0x00 = 0x14E, whose low byte is 0x4E.
        byte[] command = {0x4d, (byte) 0xFF, 0x02, 0x00, 0x4e};
        return command;
    }

    public static byte[] readAllDataCommandFordiagnostic() {
        byte[] command = {0x4d, (byte) 0xFF, 0x02, 0x01, 0x4f};
        return command;
    }

    public static byte[] cleanDataForUsualAdia() {
        // The three clear commands share code 0x02 and differ only in the argument byte (0x03,
        // 0x01, 0x02). Each argument shifts the checksum by the same amount.
        byte[] command_a = {0x4d, (byte) 0xFF, 0x03, 0x02, 0x03, 0x54};
        return command_a;
    }

    public static byte[] cleanDataForUsual() {
        byte[] command = {0x4d, (byte) 0xFF, 0x03, 0x02, 0x01, 0x52};
        return command;
    }

    public static byte[] cleanDataForDiagnostic() {
        byte[] command = {0x4d, (byte) 0xFF, 0x03, 0x02, 0x02, 0x53};
        return command;
    }

    public static byte[] cleanDataCurrent() {
        byte[] command = {0x4d, (byte) 0xFF, 0x02, 0x03, 0x51};
        return command;
    }


    public static byte[] disconnectedBPM() {
        byte[] command = {0x4d, (byte) 0xFF, 0x02, 0x04, 0x52};
        return command;
    }

    public static byte[] writeTime2BPM() {

        int year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0;

        byte[] command = new byte[11];

        Calendar calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to send 1–12.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);


        command[0] = 0x4d;
        command[1] = (byte) 0xFF;
        command[2] = 0x08;
        command[3] = 0x05;


        // The year is sent as an offset from 2000, truncated to one byte.
        command[4] = (byte) (year - 2000);   //year since 2000

        command[5] = (byte) month;  //month 1~12
        command[6] = (byte) day;    //day
        command[7] = (byte) hour;   //hour
        command[8] = (byte) minute;    //minute
        command[9] = (byte) second;    //second

        byte sumOfData = 0x00;
        // The sum over bytes 0–9 is kept in a byte and wraps modulo 256, which equals the low 8
        // bits of the full sum.
        for (byte i = 0; i < 10; i++) {
            sumOfData += command[i];
        }
        command[10] = sumOfData;
        return command;
    }

    //write new user id or name
    public static byte[] writeNewUserIDToBTCommandForUserCurrent(String userId) {

        byte userIdLen = 0;
        char[] userIdchar = new char[11];

        userIdLen = (byte) userId.length();

        for (int i = 0; i < 11; i++) {

               // Pads the ID with spaces on the right to at least 20 characters, so charAt(i) for
               // i < 11 cannot go out of range. Only the first 11 characters are used, so longer
               // IDs are truncated.
               String paddedString = String.format("%1$-" + 20 + "s", userId);
             Log.d("checksumiR", paddedString);
            userIdchar[i] = paddedString.charAt(i);

                         Log.d("checksumi",String.valueOf(userIdchar[i]));

        }
        byte[] userIdToBuffer = new byte[27];

        userIdToBuffer[0] = 0x4d;
        userIdToBuffer[1] = (byte) 0xFF;
        userIdToBuffer[2] = 0x18;//data length
        userIdToBuffer[3] = 0x06;
        userIdToBuffer[4] = 0x00;

        for (int i = 0; i < 11; i++) {

            // The char-to-byte cast keeps only the low 8 bits, so characters above 0xFF lose their
            // high bits.
            userIdToBuffer[5 + i] = (byte) userIdchar[i];

                   Log.d("checksumi_",String.valueOf(userIdToBuffer[5+i]));

        }

        for (int i = 0; i < 10; i++) {
            userIdToBuffer[16 + i] = 0x00;
        }

        int checksumNew = 0;
        // The sum covers bytes 0–15 only. Bytes 16–25 are zero, so it equals the sum of everything
        // before index 26.
        for (int i = 0; i < 16; i++){
            checksumNew += userIdToBuffer[i] & 255 ;

            Log.d("checksum1", String.valueOf(checksumNew) );
        }
        userIdToBuffer[26] =  (byte)( checksumNew  & 255);   // checksum of the first 16 bytes

                 Log.d("checksum", String.valueOf(userIdToBuffer[26])  );

        return userIdToBuffer;
    }

    public static byte[] readDeviceIDInfoFromBTCommand() {
        byte[] command = {0x4d, (byte) 0xFF, 0x03, 0x0b, 0x5a};
        return command;
    }

    public static byte[] readDeviceTimeFromBTCommand() {
        byte[] command = {0x4d, (byte) 0xFF, 0x02, 0x0c, 0x5a};
        return command;
    }

    public static byte[] readUserIdFromBTCommand() {
        byte[] command = {0x4d, (byte) 0xFF, 0x02, 0x0d, 0x5b};
        return command;
    }

}
