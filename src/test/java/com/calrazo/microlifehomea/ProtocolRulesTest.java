/*
 * Unit checks of the meter protocol helpers: BtCommand's fixed and built commands,
 * AnalyzeBPMData's decoding of history replies and hex lists into comma-separated text, and
 * CalrazoBT's recognition of the meter by name or service UUID. The private helpers sum, put and
 * list build the replies the decoders read and compute the expected checksums. Each expectation is
 * therefore derived from the input instead of copied from output.
 */
package com.calrazo.microlifehomea;

import static org.junit.Assert.assertEquals;

import android.os.ParcelUuid;

import com.calrazo.microlifehomea.AboutBTName.CalrazoBT;
import com.calrazo.microlifehomea.CommandAndCalculate.AnalyzeBPMData;
import com.calrazo.microlifehomea.CommandAndCalculate.BtCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
    /**
     * JUnit creates a new test instance for each test method, so no decoder state carries over
     * between tests.
     */
    private final AnalyzeBPMData analyze = new AnalyzeBPMData();

    @Test
    public void fixedCommandsEndWithTheLow8BitsOfTheSumOfTheOtherBytes() {
        byte[][] commands = {BtCommand.readAllDataCommandForUsual(), BtCommand.readAllDataCommandFordiagnostic(),
                BtCommand.cleanDataForUsualAdia(), BtCommand.cleanDataForUsual(), BtCommand.cleanDataForDiagnostic(),
                BtCommand.cleanDataCurrent(), BtCommand.disconnectedBPM(), BtCommand.readDeviceIDInfoFromBTCommand(),
                BtCommand.readDeviceTimeFromBTCommand(), BtCommand.readUserIdFromBTCommand()};
        for (byte[] c : commands) {
            // The checksum is the sum of every byte before the last, each read unsigned with &
            // 0xFF, and only the low 8 bits are kept. On failure the message prints the command
            // bytes.
            assertEquals(Arrays.toString(c), sum(c, c.length - 1) & 0xFF, c[c.length - 1] & 0xFF);
        }
    }

    @Test
    public void userIdWriteCarriesAllElevenCharactersAndTheirChecksum() {
        byte[] c = BtCommand.writeNewUserIDToBTCommandForUserCurrent("ABCDEFGHIJK");
        // The eleven characters must sit at offsets 5 to 15. These ASCII letters take one byte
        // each, so the String built from 11 bytes compares directly.
        assertEquals("ABCDEFGHIJK", new String(c, 5, 11));
        // The test expects the checksum at offset 26 to cover only bytes 0 to 15.
        assertEquals(sum(c, 16) & 0xFF, c[26] & 0xFF);
    }

    @Test
    public void timeCommandCarriesTheClockAndItsChecksum() {
        byte[] c;
        Calendar now, after;
        do { // the command and the expected values read the clock within the same second
            now = Calendar.getInstance();
            c = BtCommand.writeTime2BPM();
            after = Calendar.getInstance();
        } while (now.get(Calendar.SECOND) != after.get(Calendar.SECOND));
        // The year is stored minus 2000, and the month is one-based because Calendar.MONTH counts
        // from 0 (Calendar.MONTH 2 is stored as 3).
        int[] expected = {0x4d, 0xFF, 0x08, 0x05, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND), sum(c, 10) & 0xFF};
        assertEquals(11, c.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals("byte " + i, expected[i], c[i] & 0xFF);
        }
    }

    @Test
    public void usualRecordsDecodeWithTheYearsFifthBit() {
        // 32 header bytes, 2 records, checksum. Record 1: 0x53 -> year 5 + 16 (byte 6 bit 7) = 2021,
        // month 3; 0x23, 0x85 -> day 4, hour 12 + 2 = 14, minute 5; byte 6 bits 6 and 0 set.
        // Record 2: year 15 without bit 7 = 2015, month 12, day 31, hour 23, minute 59, no flags.
        byte[] reply = new byte[32 + 14 + 1];
        put(reply, 32, 128, 84, 72, 0x53, 0x23, 0x85, 0xC1);
        put(reply, 39, 117, 76, 64, 0xFC, 0xFD, 0xFB, 0x3E); // bits 5..1 of byte 6 are not emitted
        // Each record yields ten comma-terminated fields: sys, dia, pulse, year, two-digit month,
        // day, hour, minute and two flags.
        assertEquals("128,84,72,2021,03,04,14,05,1,1,117,76,64,2015,12,31,23,59,0,0,",
                analyze.historyOnUsualMode(reply).toString());
    }

    @Test
    public void diagnosticRecordsSkipEmptyOnesAndEmitOnly21TrailingBytes() {
        // The layout used here is 25 header bytes, two 7-byte records, 28 trailing bytes and one
        // final byte.
        byte[] reply = new byte[25 + 14 + 28 + 1];
        put(reply, 25, 0, 90, 60, 0x53, 0x23, 0x85, 0xC1); // first byte 0: skipped
        put(reply, 32, 141, 92, 80, 0xE1, 0x49, 0xDE, 0xC0); // 2030 (bit 7) -01-09 07:30, bit 6
        // The trailing bytes hold 1 to 28, so the expected text proves that only the first 21 are
        // emitted, in order.
        for (int t = 0; t < 28; t++) {
            reply[39 + t] = (byte) (t + 1);
        }
        StringBuilder trailing = new StringBuilder();
        for (int t = 1; t <= 21; t++) {
            trailing.append(t).append(',');
        }
        assertEquals("141,92,80,2030,01,09,07,30,1,0," + trailing, analyze.historyOnDiagMode(reply).toString());
    }

    @Test
    public void hexHistoryWritesTestAtEveryTenthFromTheEighth() {
        ArrayList<String> hex = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Every index ending in 8 gets an unparseable entry, which must come out as "test".
            // The rest become decimal, so "ca" at index 2 becomes 202.
            hex.add(i % 10 == 8 ? "not hex" : Integer.toHexString(i + 200));
        }
        String[] out = analyze.readAllHistoryHexToDec(hex).split(",");
        for (int i = 0; i < 30; i++) {
            assertEquals("field " + i, i % 10 == 8 ? "test" : String.valueOf(i + 200), out[i]);
        }
    }

    @Test
    public void userInfoAndDeviceTimeFollowTheirTypes() {
        // 48 entries of "41". Entry 5 selects the type, and entry 26 appears as the 7 in the
        // output.
        ArrayList<String> info = list(48, "41");
        info.set(26, "07");
        info.set(5, "01");
        info.set(8, "00"); // name 1 ends here
        // With type 01 the name stops at the "00" in entry 8, which gives "AA".
        assertEquals("1,7,AA", analyze.readUserInfoHexTDec(info));
        info.set(5, "02");
        info.set(28, "00"); // skipped in name 2
        info.set(30, "42");
        // With type 02 a "00" in the name is skipped instead of ending it, and entry 30's "42"
        // appears as B.
        assertEquals("2,7,AAB" + "A".repeat(16), analyze.readUserInfoHexTDec(info));
        info.set(5, "03");
        assertEquals("3,7,ZZZZZ", analyze.readUserInfoHexTDec(info));

        ArrayList<String> time = list(13, "00");
        for (int j = 6; j < 13; j++) {
            time.set(j, Integer.toHexString(j * 3));
        }
        // Entry 5 still holds "00" here, which gives the "ZZZZZ" fallback. Type 01 gives entries 6
        // to 12 in decimal (hex "12" for 6*3 becomes 18), and type 02 gives an empty string.
        assertEquals("ZZZZZ", analyze.getDeviceTimeHex2Dec(time));
        time.set(5, "01");
        assertEquals("18,21,24,27,30,33,36,", analyze.getDeviceTimeHex2Dec(time));
        time.set(5, "02");
        assertEquals("", analyze.getDeviceTimeHex2Dec(time));
    }

    @Test
    public void meterIsKnownByItsNameOrFff0() {
        assertEquals(1, new CalrazoBT("WatchBP Home").pareBtName());
        assertEquals(0, new CalrazoBT("WatchBP Home 2").pareBtName());
        assertEquals(0, new CalrazoBT((String) null).pareBtName());
        assertEquals(1, new CalrazoBT(ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb")).pareUUid());
        assertEquals(0, new CalrazoBT(ParcelUuid.fromString("0000fff1-0000-1000-8000-00805f9b34fb")).pareUUid());
    }

    /**
     * Adds the first count bytes, each as an unsigned value from 0 to 255. The total is not
     * masked, so callers apply & 0xFF themselves.
     */
    private static int sum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum;
    }

    /**
     * The cast keeps the low 8 bits, so a value such as 0xC1 is stored as -63.
     */
    private static void put(byte[] to, int at, int... values) {
        for (int i = 0; i < values.length; i++) {
            to[at + i] = (byte) values[i];
        }
    }

    private static ArrayList<String> list(int size, String fill) {
        return new ArrayList<>(Collections.nCopies(size, fill));
    }
}
