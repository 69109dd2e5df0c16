/*
 * Reads the checksum byte of a received packet, recomputes the low-byte sum of the bytes before
 * it, and extracts a length nibble from a byte.
 */
package com.calrazo.microlifehomea.CommandAndCalculate;

public class RawDataTranslate {

    public int resultOfDataChecksum(byte[] receviceDatas) {
        return (receviceDatas[receviceDatas.length - 1] & 0xFF);   //last byte is the checksum
    }

    //計算收到的data總和，確認資料是否完整
    public int resultOfReceviceChecksum(byte[] receviceDatas, int dataLength) {
        int userDataAllBufferSum = 0;
        // Sums indices 0 to dataLength - 2, leaving out the checksum at dataLength - 1. dataLength
        // must not exceed the array length. Example: {0x4d, 0xFF, 0x02, 0x00, 0x4e} with length 5
        // gives 0x4E, matching resultOfDataChecksum.
        for (int i = 0; i < dataLength - 1; i++) {
            userDataAllBufferSum += receviceDatas[i] & 0xFF;
        }
        int checkSumCompared = userDataAllBufferSum & 0xFF;

        return checkSumCompared;
    }

    public int resultOfAllDataLength(byte receviceDatas) {
        // Keeps the upper four bits, so 0xA3 gives 10.
        int lengthByte = ((receviceDatas & 0xFF) & 0xF0) >> 4;  // upper four bits
        return lengthByte;
    }


}
