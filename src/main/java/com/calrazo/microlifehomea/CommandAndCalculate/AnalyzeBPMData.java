/*
 * Turns device reply packets into comma-separated decimal text. The two history methods take raw
 * byte arrays. They cut off a fixed header and the final byte, then unpack each 7-byte record:
 * three unsigned bytes first, then bit-packed fields with a year based at 2000 and two single-bit
 * flags. The list-based methods take packets already split into hex strings. They read values at
 * fixed positions and choose a layout from the value at index 5. No method depends on another or
 * on the field, so they can be called in any order.
 */
package com.calrazo.microlifehomea.CommandAndCalculate;

import java.util.ArrayList;

public class AnalyzeBPMData {

    String dataFromBpm;

    //普通模式讀取訊息
    public StringBuilder historyOnUsualMode(byte[] DataArray){

        // Removes the 32-byte header and the one trailing byte (32 + 1 = 33). An input shorter
        // than 33 bytes gives a negative size and throws.
        byte[] allDatas = new byte[DataArray.length - 33];
        System.arraycopy(DataArray, 32, allDatas, 0, allDatas.length);

        // Integer division, so a final group of fewer than 7 bytes is ignored.
        int drecordNumber  = allDatas.length / 7 ;

        StringBuilder sbDrecord = new StringBuilder();

        for(int i=0; i < drecordNumber ; i++){

            int startIndex = i * 7 ;
            int endIndex = i * 7 + 1 ;
            int endIndex2 = i * 7 + 2 ;
            int endIndex3 = i * 7 + 3 ;
            int endIndex4 = i * 7 + 4 ;
            int endIndex5 = i * 7 + 5 ;
            int endIndex6 = i * 7 + 6 ;

            // Each value is masked to unsigned 0–255 and followed by a comma, so each record adds
            // ten values and the text ends with a comma.
            sbDrecord.append(allDatas[startIndex]&0xff).append(",");
            sbDrecord.append(allDatas[endIndex]&0xff).append(",");
            sbDrecord.append(allDatas[endIndex2]&0xff).append(",");
            // Year = high nibble of byte 3, plus 16 when bit 7 of byte 6 is set, plus 2000.
            // Example: byte 3 = 0x5A and byte 6 = 0x80 give 5 + 16 + 2000 = 2021. The next field
            // is the low nibble, 0x0A, shown as "10".
            sbDrecord.append(((allDatas[endIndex3]&0xf0)>>4)+((allDatas[endIndex6]&0x80)>>7)*16+2000).append(",");
            sbDrecord.append(String.format("%02d", allDatas[endIndex3]&0x0f)).append(",");
            sbDrecord.append(String.format("%02d", (allDatas[endIndex4]&0xf8)>>3)).append(",");
            // This field joins the low 3 bits of byte 4 (shifted left 2) with the top 2 bits of
            // byte 5. Example: byte 4 = 0x7B gives 15 for the previous field, and (3 << 2) + 2 =
            // 14 here when byte 5 = 0x8E. Byte 5's low 6 bits then give 14.
            sbDrecord.append(String.format("%02d", ((allDatas[endIndex4]&0x07)<<2) + ((allDatas[endIndex5]&0xC0)>>6))).append(",");
            sbDrecord.append(String.format("%02d", (allDatas[endIndex5]&0x3F))).append(",");
            sbDrecord.append((allDatas[endIndex6]&0x40)>>6).append(",");
            sbDrecord.append(allDatas[endIndex6]&0x01).append(",");

        }
        return sbDrecord;

    }

    //診斷模式讀取訊息
    public StringBuilder historyOnDiagMode(byte[] DataArray) {

        // Removes a 25-byte header and the trailing byte. The rest must hold at least 28 bytes
        // (input of 54 or more), or the sizes below go negative.
        byte[] allDatas = new byte[DataArray.length - 26];
        System.arraycopy(DataArray, 25, allDatas, 0, allDatas.length);

        // the last 28 bytes are not records
        int drecordNumber = (allDatas.length - 28) / 7;

        StringBuilder sbDrecord = new StringBuilder();
        // Copies only the record region, which is everything except the last 28 bytes.
        byte[] allDataNotRecordEndData = new byte[allDatas.length - 28];
        System.arraycopy(allDatas, 0, allDataNotRecordEndData, 0, allDataNotRecordEndData.length);

        for (int i = 0; i < drecordNumber; i++) {

            int startIndex = i * 7;
            int endIndex = i * 7 + 1;
            int endIndex2 = i * 7 + 2;
            int endIndex3 = i * 7 + 3;
            int endIndex4 = i * 7 + 4;
            int endIndex5 = i * 7 + 5;
            int endIndex6 = i * 7 + 6;

            // A record whose first byte is zero is skipped entirely, so the output can hold fewer
            // records than drecordNumber.
            if( (allDataNotRecordEndData[startIndex] & 0xFF) != 0 ) {

                sbDrecord.append(allDataNotRecordEndData[startIndex] & 0xff).append(",");
                sbDrecord.append(allDataNotRecordEndData[endIndex] & 0xff).append(",");
                sbDrecord.append(allDataNotRecordEndData[endIndex2] & 0xff).append(",");
                sbDrecord.append(((allDataNotRecordEndData[endIndex3] & 0xf0) >> 4) + ((allDataNotRecordEndData[endIndex6] & 0x80) >> 7) * 16 + 2000).append(",");
                sbDrecord.append(String.format("%02d", allDataNotRecordEndData[endIndex3] & 0x0f)).append(",");
                sbDrecord.append(String.format("%02d", (allDataNotRecordEndData[endIndex4] & 0xf8) >> 3)).append(",");
                sbDrecord.append(String.format("%02d", ((allDataNotRecordEndData[endIndex4] & 0x07) << 2) + ((allDataNotRecordEndData[endIndex5] & 0xC0) >> 6))).append(",");
                sbDrecord.append(String.format("%02d", ((allDataNotRecordEndData[endIndex5] & 0x3F)))).append(",");
                sbDrecord.append((allDataNotRecordEndData[endIndex6] & 0x40) >> 6).append(",");
                sbDrecord.append(allDataNotRecordEndData[endIndex6] & 0x01).append(",");

            }
        }

        // append the 21 bytes that follow the records
        for (int t = 0; t < 21; t++) {
            // Reads the trailer, starting right after the record region. Only its first 21 of 28
            // bytes are emitted.
            sbDrecord.append(allDatas[allDataNotRecordEndData.length + t] & 0xff).append(",");
        }

        return sbDrecord;
    }

    /**
     * For each whole 7-byte group, emits that group's three leading unsigned bytes. The remaining
     * values come from bits of the fixed positions 10–13 of the whole array, masked but not
     * shifted. Any group therefore needs at least 14 input bytes.
     */
    private String boold_data_drecord(byte[] DataArray) {

        int drecordNumber = DataArray.length / 7;

        StringBuilder sbDrecord = new StringBuilder();
        for (int i = 0; i < drecordNumber; i++) {
            int startIndex = i * 7 + 0;
            int endIndex = i * 7 + 1;
            int endIndex2 = i * 7 + 2;

            sbDrecord.append(DataArray[startIndex] & 0xff).append(",");
            sbDrecord.append(DataArray[endIndex] & 0xff).append(",");
            sbDrecord.append(DataArray[endIndex2] & 0xff).append(",");
            sbDrecord.append((DataArray[10]  &  0xF0)   +
                    (DataArray[13]  &  0x80)  *   16  +2000    ).append(",");
            sbDrecord.append(DataArray[10]  &  0x0F    ).append(",");
            sbDrecord.append(DataArray[11]  &  0xF8    ).append(",");
            sbDrecord.append((DataArray[11]  &  0x07    )  +
                            (DataArray[12]  &  0xC0  )       ).append(",");

            sbDrecord.append(DataArray[12]  &  0x3F    ).append(",");
            sbDrecord.append(DataArray[13]  &  0x40    ).append(",");
            sbDrecord.append(DataArray[13]  &  0x20    ).append(",");
            sbDrecord.append(DataArray[13]  &  0x10    ).append(",");
            sbDrecord.append(DataArray[13]  &  0x08    ).append(",");
            sbDrecord.append(DataArray[13]  &  0x04    ).append(",");
            sbDrecord.append(DataArray[13]  &  0x02    ).append(",");
            sbDrecord.append(DataArray[13]  &  0x01    ).append(",");

        }

        return sbDrecord.toString();
    }

    //read all hex->binary->decimal
    public String readAllHistoryHexToDec(ArrayList devideArrayList) {
        int recordSum = devideArrayList.size()/10;
        int packetLen = devideArrayList.size();
        StringBuilder sbData = new StringBuilder();
        for (int i = 0; i < packetLen; i++) {
            String recordData = devideArrayList.get(i).toString();
            // Positions 8, 18, 28, … give (i - 8) % 10 == 0 and emit the literal "test". Every
            // other hex string is parsed to decimal, and a non-hex entry throws
            // NumberFormatException.
            int problemData = (i - 8) % 10;
            if (i > 7 && problemData  == 0) {
                sbData.append("test").append(",");
            } else {
                sbData.append(Integer.valueOf(recordData, 16)).append(",");
            }
        }
        return sbData.toString();
    }

    //read userinformation hex to dec on bpm
    public String readUserInfoHexTDec(ArrayList devideArrayList) {
        // Index 5 selects the layout. Output always starts with that type and the decimal value at
        // index 26, so the list needs at least 27 entries.
        int totalRecordType = Integer.parseInt(devideArrayList.get(5).toString(),16);
        String userIdNumber = devideArrayList.get(26).toString();
        StringBuilder sbData = new StringBuilder();
        sbData.append(totalRecordType).append(",");
        sbData.append(Integer.valueOf(userIdNumber,16)).append(",");

        switch(totalRecordType) {
            case 1:
                String userName_irDec ;
                // Type 1 reads the characters at indices 6–25 and stops at the first "00". Each
                // hex value becomes one char ("41" → 'A'), appended with no separator.
                for (int j = 6 ; j < 26 ; j++){
                    userName_irDec =  devideArrayList.get(j).toString() ;
                    if( userName_irDec.equals("00") == true ){
                        break;
                    }
                    else {
                        sbData.append((char) Integer.parseInt(userName_irDec, 16));
                    }
                }
                break;

            case 2:
                String userName_irDec2 ;
                // Type 2 reads indices 27–46, so it needs 48 entries. It skips each "00" instead
                // of stopping there, so zeros inside the name are dropped.
                for (int j = 27; j < 47 ; j++){
                    userName_irDec2 = devideArrayList.get(j).toString() ;
                    if( userName_irDec2.equals("00") == true ){
                    }
                    else {
                        sbData.append((char) Integer.parseInt(userName_irDec2, 16));
                    }
                }
                String reservedData =  devideArrayList.get(47).toString() ;
                break;

            case 3:
                // Type 3 appends the marker "ZZZZZ". Any other type leaves only the type and id.
                sbData.append("ZZZZZ");
                break;
        }

        return sbData.toString();
    }

    //get bpm device time from bpm
    public String getDeviceTimeHex2Dec(ArrayList devideArrayList) {
        // Type 0 yields "ZZZZZ". Type 1 yields the seven values at indices 6–12 in decimal, each
        // followed by a comma. Any other type returns an empty string.
        int totalRecordType = Integer.parseInt(devideArrayList.get(5).toString(), 16);
        StringBuilder sbData = new StringBuilder();
        switch (totalRecordType) {
            case 0:
                sbData.append("ZZZZZ");
                break;
            case 1:
                for (int j = 6; j < 13; j++) {
                    sbData.append(Integer.valueOf(devideArrayList.get(j).toString(), 16)).append(",");
                }
                break;
        }
        return sbData.toString();
    }

}
