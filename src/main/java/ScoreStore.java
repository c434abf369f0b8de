/*
 * Keeps strings in a MIDP RecordStore, one writeUTF-encoded string per record, with index i mapped
 * to record id i + 1. The store opens in the constructor, and close must be called when done.
 * Storage errors are printed and swallowed, so failed reads come back as "" or as a count of 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreStore


{
	private RecordStore store = null;

	public ScoreStore(String dbName)
	{
		try
		{
			// Passing true creates the store if it does not exist; on failure store stays null.
			store = RecordStore.openRecordStore(dbName, true);
		} catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	public void writeName(String name)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);


		try
		{

			dos.writeUTF(name);

		} catch (IOException e) {
			
			e.printStackTrace();
		}

		byte[] y = baos.toByteArray();
		try
		{
			// addRecord appends, so the name takes the next record id instead of replacing one.
			store.addRecord(y, 0, y.length);
		} catch (RecordStoreException e) {
			
			e.printStackTrace();
		}
	}

	public void close()
	{
		try
		{
			store.closeRecordStore();
		} catch (RecordStoreException e) {

			e.printStackTrace();
		}
	}

	public int getRecordCount()
	{
		int count = 0;

		try
		{
			// Any exception, including one from a store that failed to open, reads as 0 records.
			count = store.getNumRecords();
		} catch (Exception e) {}

		return count;

	}

	public String readRecord(int i)
	{
		byte[] data = null;

		try
		{
			// record ids start at 1
			data = store.getRecord(i + 1);
		} catch (RecordStoreException e)
		{
			e.printStackTrace();
		}

		// a missing record reads as the empty string
		if (data == null) return "";

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		String name = "";

		try
		{

			name = dis.readUTF();

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return name;
	}

	public void writeRecord(String s, int i)
	{
		// write record at this index

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);


		try
		{

			dos.writeUTF(s);

		} catch (IOException e) {

			e.printStackTrace();
		}

		byte[] y = baos.toByteArray();
		try
		{
			// Overwrites the existing record i + 1. For an id that does not exist, setRecord
			// throws a RecordStoreException, which is printed and ignored here.
			store.setRecord(i + 1, y, 0, y.length);
		} catch (RecordStoreException e) {

			e.printStackTrace();
		}
	}
}
