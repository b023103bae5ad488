/*
 * Persists player data in separate record stores, one per key, and reads and writes record 1 in
 * each. Every save method serializes its values with a DataOutputStream, opens the store (creating
 * it if absent), overwrites record 1 if the store has any record or adds one otherwise, and then
 * closes the store. Every load method opens the store, reads record 1, closes the store and
 * decodes the bytes, returning null, 0 or -1 when the record can't be read. All methods share the
 * single store field, which each call reassigns and closes itself, so one instance should not be
 * used by two calls at once.
 */
package game.pet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class SaveData {
    /**
     * These strings are the record store names; Main passes the same "starType" literal to
     * getRecordCount.
     */
    String nameKey;
    String levelKey;
    String answerKey;
    private String gameKey;
    String starTypeKey;
    String testResultKey;
    /**
     * Set by openStore and released by closeStore; the reference remains after closing and is
     * replaced on the next open.
     */
    private RecordStore store;

    public SaveData() {
        this.nameKey = "name";
        this.levelKey = "level";
        this.answerKey = "Answer";
        this.gameKey = "littleGame";
        this.starTypeKey = "starType";
        this.testResultKey = "testResult";
        this.store = null;
    }

    /**
     * Opening with createIfNecessary set to true means a missing store is created empty. On
     * failure the exception is only logged and store keeps its previous value, so the caller's
     * later store calls can throw and end up in its own catch.
     */
    private void openStore(final String recordName) {
        try {
            this.store = RecordStore.openRecordStore(recordName, true);
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * writeUTF stores a two-byte length followed by the modified UTF-8 bytes; a name needing more
     * than 65535 encoded bytes makes it throw, and nothing is stored.
     */
    public final void saveName(final String s) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeUTF(s);
            dataOutputStream.flush();
            this.openStore(this.nameKey);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Overwriting record 1 when any record exists, and adding one otherwise, keeps a
            // single record in the store across repeated saves.
            if (this.store.getNumRecords() > 0) {
                this.store.setRecord(1, byteArray, 0, byteArray.length);
            }
	    else {
                this.store.addRecord(byteArray, 0, byteArray.length);
            }
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
	finally {
            try {
                byteArrayOutputStream.close();
                dataOutputStream.close();
                this.closeStore();
                System.gc();
            }
	    catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Returns null when record 1 can't be read, for example in a newly created empty store where
     * getRecord throws and the exception is logged.
     */
    public final String loadName() {
        this.openStore(this.nameKey);
        byte[] record = null;
        try {
            record = this.store.getRecord(1);
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
        // The store is closed before decoding; after this point only the returned byte array is
        // used.
        this.closeStore();
        String utf = null;
        if (record == null) {
            return utf;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            utf = dataInputStream.readUTF();
        }
	catch (IOException ex2) {
            ex2.printStackTrace();
        }
	finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            }
	    catch (IOException ex3) {
                ex3.printStackTrace();
            }
            System.gc();
        }
        return utf;
    }

    /**
     * Stores n as a four-byte big-endian int, so 3 is written as bytes 00 00 00 03.
     */
    public final void saveLevel(final int n) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeInt(n);
            dataOutputStream.flush();
            this.openStore(this.levelKey);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (this.store.getNumRecords() > 0) {
                this.store.setRecord(1, byteArray, 0, byteArray.length);
            }
	    else {
                this.store.addRecord(byteArray, 0, byteArray.length);
            }
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
	finally {
            try {
                byteArrayOutputStream.close();
                dataOutputStream.close();
                this.closeStore();
                System.gc();
            }
	    catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 both when no level has been saved and when 0 was saved, so callers can't tell
     * these cases apart.
     */
    public final int loadLevel() {
        this.openStore(this.levelKey);
        byte[] record = null;
        try {
            record = this.store.getRecord(1);
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
        this.closeStore();
        int level = 0;
        if (record == null) {
            return level;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            level = dataInputStream.readInt();
        }
	catch (IOException ex2) {
            ex2.printStackTrace();
        }
	finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            }
	    catch (IOException ex3) {
                ex3.printStackTrace();
            }
            System.gc();
        }
        return level;
    }

    /**
     * Writes exactly nine answers and then the score, 20 bytes in all as big-endian shorts. If the
     * array has fewer than nine entries, the loop throws, the catch logs it, and the store is
     * never opened, so nothing is saved.
     */
    public final void saveAnswers(final short[] array, final short n) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 9; ++i) {
                dataOutputStream.writeShort((int)array[i]);
            }
            // The score follows the nine answers at byte offset 18, which is where loadAnswers
            // reads it.
            dataOutputStream.writeShort((int)n);
            dataOutputStream.flush();
            this.openStore(this.answerKey);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (this.store.getNumRecords() > 0) {
                this.store.setRecord(1, byteArray, 0, byteArray.length);
            }
	    else {
                this.store.addRecord(byteArray, 0, byteArray.length);
            }
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
	finally {
            try {
                byteArrayOutputStream.close();
                dataOutputStream.close();
                this.closeStore();
                System.gc();
            }
	    catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Mirrors the layout of saveAnswers. A record shorter than 20 bytes leaves the unread fields
     * at 0 after the logged EOFException, and null is returned when record 1 can't be read.
     */
    public final AnswerSheet loadAnswers() {
        this.openStore(this.answerKey);
        byte[] record = null;
        try {
            record = this.store.getRecord(1);
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
        this.closeStore();
        AnswerSheet sheet = null;
        if (record == null) {
            return sheet;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        sheet = new AnswerSheet();
        try {
            for (int i = 0; i < 9; ++i) {
                sheet.answers[i] = dataInputStream.readShort();
            }
            sheet.score = dataInputStream.readShort();
        }
	catch (IOException ex2) {
            ex2.printStackTrace();
        }
	finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            }
	    catch (IOException ex3) {
                ex3.printStackTrace();
            }
            System.gc();
        }
        return sheet;
    }

    /**
     * Returns the 1-based position of the largest answer, or -1 when the answer store has no
     * records. bestIndex starts at 1, so a maximum in slot 0 yields 1. Only a strictly greater
     * value replaces the best, so ties keep the earlier slot: for answers {2,5,5,1,0,0,0,0,0},
     * slot 1 wins and the result is 2.
     */
    public final int findBestIndex() {
        int index = -1;
        int bestIndex = 1;
        if (this.getRecordCount(this.answerKey) != 0) {
            final short[] answers = this.loadAnswers().answers;
            short bestScore = answers[0];
            for (int i = 1; i < 9; ++i) {
                if (bestScore < answers[i]) {
                    bestScore = answers[i];
                    bestIndex = i + 1;
                }
            }
            index = bestIndex;
        }
        return index;
    }

    /**
     * Writes every element as a four-byte int, so the stored length follows the array passed in,
     * while loadGameResults reads back exactly six values.
     */
    public final void saveGameResults(final int[] array) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < array.length; ++i) {
                dataOutputStream.writeInt(array[i]);
            }
            dataOutputStream.flush();
            this.openStore(this.gameKey);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (this.store.getNumRecords() > 0) {
                this.store.setRecord(1, byteArray, 0, byteArray.length);
            }
	    else {
                this.store.addRecord(byteArray, 0, byteArray.length);
            }
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
	finally {
            try {
                byteArrayOutputStream.close();
                dataOutputStream.close();
                this.closeStore();
                System.gc();
            }
	    catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    public final int[] loadGameResults() {
        this.openStore(this.gameKey);
        byte[] record = null;
        try {
            record = this.store.getRecord(1);
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
        this.closeStore();
        int[] array = null;
        if (record == null) {
            return array;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        // Six ints are always decoded. A shorter record leaves the trailing entries at 0 after the
        // logged EOFException, and any bytes beyond 24 are ignored.
        array = new int[6];
        try {
            for (int i = 0; i < array.length; ++i) {
                array[i] = dataInputStream.readInt();
            }
        }
	catch (IOException ex2) {
            ex2.printStackTrace();
        }
	finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            }
	    catch (IOException ex3) {
                ex3.printStackTrace();
            }
            System.gc();
        }
        return array;
    }

    /**
     * Stored as a four-byte int. Main reads this store's record count and this value to choose
     * between setup and the menu.
     */
    public final void saveStarType(final int n) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeInt(n);
            dataOutputStream.flush();
            this.openStore(this.starTypeKey);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (this.store.getNumRecords() > 0) {
                this.store.setRecord(1, byteArray, 0, byteArray.length);
            }
	    else {
                this.store.addRecord(byteArray, 0, byteArray.length);
            }
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
	finally {
            try {
                byteArrayOutputStream.close();
                dataOutputStream.close();
                this.closeStore();
                System.gc();
            }
	    catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when record 1 can't be read, and Main treats that the same as having no saved
     * type.
     */
    public final int loadStarType() {
        this.openStore(this.starTypeKey);
        byte[] record = null;
        try {
            record = this.store.getRecord(1);
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
        this.closeStore();
        int starType = -1;
        if (record == null) {
            return starType;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            starType = dataInputStream.readInt();
        }
	catch (IOException ex2) {
            ex2.printStackTrace();
        }
	finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            }
	    catch (IOException ex3) {
                ex3.printStackTrace();
            }
            System.gc();
        }
        return starType;
    }

    /**
     * Writes each short in order, two bytes apiece, while loadTestResult reads back ten of them.
     */
    public final void saveTestResult(final short[] array) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < array.length; ++i) {
                dataOutputStream.writeShort((int)array[i]);
            }
            dataOutputStream.flush();
            this.openStore(this.testResultKey);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (this.store.getNumRecords() > 0) {
                this.store.setRecord(1, byteArray, 0, byteArray.length);
            }
	    else {
                this.store.addRecord(byteArray, 0, byteArray.length);
            }
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
	finally {
            try {
                byteArrayOutputStream.close();
                dataOutputStream.close();
                this.closeStore();
                System.gc();
            }
	    catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    public final short[] loadTestResult() {
        this.openStore(this.testResultKey);
        byte[] record = null;
        try {
            record = this.store.getRecord(1);
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
        this.closeStore();
        short[] array = null;
        if (record == null) {
            return array;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        // Ten slots are pre-filled with -1 so that entries missing from a short record stay -1
        // rather than 0. For example, with a 6-byte record, slots 0 to 2 receive the stored values
        // and slots 3 to 9 stay -1.
        array = new short[10];
        for (int i = 0; i < array.length; ++i) {
            array[i] = -1;
        }
        try {
            for (int j = 0; j < array.length; ++j) {
                array[j] = dataInputStream.readShort();
            }
        }
	catch (IOException ex2) {
            ex2.printStackTrace();
        }
	finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            }
	    catch (IOException ex3) {
                ex3.printStackTrace();
            }
            System.gc();
        }
        return array;
    }

    /**
     * Exceptions are only logged, including the NullPointerException raised when no store was ever
     * opened.
     */
    private void closeStore() {
        try {
            this.store.closeRecordStore();
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the named store to count its records, and opening also creates it. Asking about a
     * missing store therefore returns 0 and leaves an empty store behind; a failure is logged and
     * also yields 0.
     */
    public final int getRecordCount(final String s) {
        int numRecords = 0;
        this.openStore(s);
        try {
            numRecords = this.store.getNumRecords();
        }
	catch (Exception ex) {
            ex.printStackTrace();
        }
	finally {
            this.closeStore();
        }
        return numRecords;
    }
}
