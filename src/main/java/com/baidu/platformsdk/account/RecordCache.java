/*
 * Stores recently signed-in accounts as JSON arrays of PassportInfo passed through CryptoHelper.
 * There is one file per account type (bdp_bd for type 0, bdp_dk for type 1, bdp_91 for type 2),
 * kept both in app-private storage and in a com.baidu.gamesdk directory on external storage. Each
 * file is read in full, changed in memory and written back whole. The entry methods are
 * synchronized so these read-modify-write cycles on one instance do not interleave. saveRecord
 * inserts a session's record, saveRecordTime updates a record's time, findRecord looks one up by
 * account, and getBestRecord merges both stores to pick one record.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.platformsdk.account2.Token;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.protocol.crypto.CryptoHelper;
import com.baidu.platformsdk.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecordCache
{
    /**
     * 0 reads all three files, 2 only bdp_bd and bdp_91, 1 only bdp_bd and bdp_dk; any other value
     * reads nothing, so getBestRecord returns null and hasRecords false.
     */
    int channelType;

    RecordCache()
    {
    }

    // Picks the newest internal record (merging missing fields with the matching SD card record),
    // or the best signed SD card record when there are no internal records.
    private static PassportInfo selectBest(List<PassportInfo> fileList, List<PassportInfo> sdList)
    {
        PassportInfo selectedRecord = null;
        PassportInfo candidateRecord;
        int index;
        // Internal records take priority; the SD card list is only searched for the same account,
        // to fill in or override the chosen one.
        if( fileList.size() > 0 )
        {           
            // Sorts the caller's list in place.
            Collections.sort(fileList, new NewestFirstComparator());
            selectedRecord = fileList.get(0);
            long timeTag = selectedRecord.signMillis;
            
            candidateRecord = null;
            // Only the first SD record of the same account is used.
            for( index = 0; index < sdList.size(); index++ )
            {
                PassportInfo sdRecord = sdList.get(index);
                if( selectedRecord.isSameAccount(sdRecord) )
                {
                    candidateRecord = sdRecord;
                    break;
                }
            }
            
            if(candidateRecord != null)
            {
                // The internal record is at least as new, so it stays chosen and takes from the SD
                // copy only the localName and bs data it lacks. Example: internal signMillis 200
                // against SD 150 keeps the internal record.
                if( timeTag >= candidateRecord.signMillis )
                {
                    if( TextUtils.isEmpty(selectedRecord.localName) && !TextUtils.isEmpty(candidateRecord.localName) )
                    {
                        selectedRecord.localName = candidateRecord.localName;
                    }
                    if( TextUtils.isEmpty(selectedRecord.bsData) && !TextUtils.isEmpty(candidateRecord.bsData) )
                    {
                        selectedRecord.setBs(candidateRecord.bsData, candidateRecord.bsTimestamp);
                    }
                }
                else
                {
                    // The SD record is newer and replaces the choice, after taking over the
                    // internal record's localName and bs data where its own are empty.
                    if( !TextUtils.isEmpty(selectedRecord.localName) && TextUtils.isEmpty(candidateRecord.localName) )
                    {
                        candidateRecord.localName = selectedRecord.localName;
                    }
                    if( !TextUtils.isEmpty(selectedRecord.bsData) && TextUtils.isEmpty(candidateRecord.bsData) )
                    {
                    	candidateRecord.setBs(selectedRecord.bsData, selectedRecord.bsTimestamp);
                    }
                    selectedRecord = candidateRecord;
                }
            }
            
        }
        else
        {
            // With no internal records, the first signed SD record after sorting is the newest
            // signed one.
            Collections.sort(sdList, new ValidFirstComparator());
            for( index = 0; index < sdList.size(); ++index )
            {
                candidateRecord = sdList.get(index);
                if( candidateRecord.hasSign() )
                {
                    selectedRecord = candidateRecord;
                    break;
                }
            }
        }

        // A chosen record without a sign is discarded, so the result is null even if another
        // record in the lists has a sign.
        if( selectedRecord == null || !selectedRecord.hasSign() )
        {
            selectedRecord = null;
        }

        return selectedRecord;
    }

    private static String getStorageDir()
    {
        // Built from the external storage root on each call and used for both reading and writing
        // SD records.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.baidu.gamesdk";
    }

    // Replaces the record of the same account, or adds the record and drops the oldest one when the list is full.
    private static void insertRecord(List<PassportInfo> fileList, PassportInfo recordToAdd)
    {
        int matchIndex = -1;
        long signMillisTimeTag = Long.MAX_VALUE;
        int oldestIndex = -1;
        PassportInfo record;
        int index;
        
        // The scan stops at the first record of the same account, so oldestIndex covers only the
        // records before it; it is used only when no match is found, and then it covers the whole
        // list.
        for( index = 0; index < fileList.size(); ++index )
        {
            record = fileList.get(index);
            if( record.isSameAccount(recordToAdd) )
            {
                matchIndex = index;
                break;
            }

            if( record.signMillis < signMillisTimeTag )
            {
                oldestIndex = index;
                signMillisTimeTag = record.signMillis;
            }
        }
        
        if( matchIndex != -1 )
        {
            // The old record is removed and the new one appended at the end, so the list stays in
            // order of insertion and findRecord's backward search meets the latest record first.
            record = fileList.remove(matchIndex);
            fileList.add(recordToAdd);
            String nickName = recordToAdd.localName;
            String oldNickName = record.localName;
            // An empty nickname in the new record keeps the old one.
            if( !TextUtils.isEmpty(oldNickName) && TextUtils.isEmpty(nickName) )
            {
                recordToAdd.localName = oldNickName;
            }
            
            // For type 0, saveRecord sets bsTimestamp to Long.MAX_VALUE when the session has bs
            // data and to Long.MIN_VALUE when it has none. New data therefore always wins, and an
            // empty new value keeps the old data whenever the old timestamp is above
            // Long.MIN_VALUE.
            if(recordToAdd.account.type == 0)
            {
            	String oldBsData = record.bsData;
            	long bsTimestamp = recordToAdd.bsTimestamp;
        		if(bsTimestamp < record.bsTimestamp && !TextUtils.isEmpty(oldBsData) )
        		{
        			recordToAdd.setBs(oldBsData, record.bsTimestamp);
        		}
            }
        }
        else if( oldestIndex != -1 )
        {
            // A list holds at most 5 records, so a new account evicts the one with the smallest
            // signMillis. Example: times 10, 40, 20, 30 and 50 evict the 10.
            if( fileList.size() >= 5 )
            {
                fileList.remove(oldestIndex);
                fileList.add(recordToAdd);
            }
            else
            {
                fileList.add(recordToAdd);
            }
        }
        else
        {
            fileList.add(recordToAdd);
        }
    }

    private static void readRecords(List<PassportInfo> fileList, FileInputStream inputStream) throws IOException, JSONException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] readBytes = new byte[128];

        int readLength;
        // The stream is read to its end in 128-byte chunks and decrypted as one block.
        do
        {
            readLength = inputStream.read(readBytes);
            if( readLength == -1 )
            {
                break;
            }

            buffer.write(readBytes, 0, readLength);
        }
        while( true );
        
        inputStream.close();

        String content = CryptoHelper.decryptToString(buffer.toByteArray());
        // An empty decryption result adds nothing, and entries that PassportInfo.fromJson returns
        // null for are skipped, so one bad entry does not drop the rest.
        if( !TextUtils.isEmpty(content) )
        {
            JSONArray array = new JSONArray(content);
            for( int i = 0; i < array.length(); i++ )
            {
                // An entry that is not a JSON object throws; the callers' catch blocks stop
                // reading that file and keep the records added so far.
                PassportInfo record = PassportInfo.fromJson((JSONObject)array.get(i));
                if( record != null )
                {
                    fileList.add(record);
                }
            }
        }
    }

    private static void writeRecords(List<PassportInfo> fileList, FileOutputStream outputStream) throws IOException
    {
        JSONArray jsonArray = new JSONArray();
        for( int i = 0; i < fileList.size(); i++ )
        {
            JSONObject json = PassportInfo.toJson(fileList.get(i));
            // Records that fail to serialize are left out of the written file.
            if( json != null )
            {
                jsonArray.put(json);
            }
        }
        byte[] encryptedData = CryptoHelper.encryptToBytes(jsonArray.toString());
        if( encryptedData != null )
        {
            outputStream.write(encryptedData);
        }
        outputStream.close();
    }
    
    private static boolean loadAndCheck(Context context, List<PassportInfo> list, String fileName)
    {
    	// Adds to list, so the size includes records read by earlier calls on the same list.
    	readInternal(context, list, fileName);
    	return list.size() > 0;
    }
    
    private static boolean copyNickName(PassportInfo fromRecord, UserSession toSession)
    {
    	// Fills only an empty session nickname; the return tells saveRecord whether it did.
    	boolean isChangeOldSession = false;
        String storedName = fromRecord.localName;
        if( TextUtils.isEmpty(toSession.nickName) && !TextUtils.isEmpty(storedName) )
        {
            toSession.nickName = storedName;
            isChangeOldSession = true;
        }
        return isChangeOldSession;
    }
    
	private static boolean updateTime(List<PassportInfo> list, Token account, long newSignTime)
    {
        // Changes only the first record of the same account: it sets the new time and clears the
        // sign to an empty string. The return tells callers whether to write the list back.
        PassportInfo record;
        boolean foundRecord = false;
        int index = 0;
        while( index < list.size() )
        {
        	record = list.get(index);
        	Token accCheck = record.account;
            if( accCheck.isSameAccount(account) )
            {
                record.signMillis = newSignTime;
                record.account.sign = "";
                foundRecord = true;
                break;
            }
            index ++;
        }

        return foundRecord;
    }
	
	 private static boolean copyGameName(PassportInfo fromRecord, UserSession toSession)
	 {
		 // Overwrites session.baiduBduss whenever the record has bs data; saveRecord ignores the
		 // result.
		 boolean isChangeOldSession = false;
		 String oldBsData = fromRecord.bsData;
		 if(!TextUtils.isEmpty(oldBsData))
		 {
			 toSession.baiduBduss = oldBsData;
			 isChangeOldSession = true;
		 }
		return isChangeOldSession; 
	 }
    
    private static boolean hasSdRecords(List<PassportInfo> list, String fileName)
    {
    	// Adds the SD records to list and reports whether the list now holds any.
    	loadFromSd(list, fileName);
    	return list.size() > 0;
    }
    
    private static void writeInternal(Context context, List<PassportInfo> list, String fileName)
    {
    	// Context.MODE_PRIVATE replaces the whole file; failures are printed and otherwise
    	// ignored, so callers cannot tell whether the write happened.
    	try
        {
    		FileOutputStream openFileOutput = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            writeRecords(list, openFileOutput);
        }
        catch( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    private static void readInternal(Context context, List<PassportInfo> list, String fileName)
    {
    	// A missing file throws FileNotFoundException, which is an IOException, so it is caught
    	// without output and leaves list unchanged.
    	try
        {
    		FileInputStream openFileInput = context.openFileInput(fileName);
            readRecords(list, openFileInput);
        }
        catch( IOException e )
        {
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
        }
    }
    
    private static void saveToSd(List<PassportInfo> list, String fileName)
    {
    	// Nothing is written when external storage is unavailable; the directory is created first
    	// so that a first save can open the file.
    	if( StorageUtils.isExternalStorageAvailable() )
        {
            try
            {
                File recordFile = new File(getStorageDir(), fileName);
                recordFile.getParentFile().mkdirs();
                FileOutputStream writer = new FileOutputStream(recordFile);
                writeRecords(list, writer);
            }
            catch( FileNotFoundException e )
            {
                e.printStackTrace();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }   
    
    private static void loadFromSd(List<PassportInfo> list, String fileName)
    {
    	if( StorageUtils.isExternalStorageAvailable() )
        {
    		try
            {
                File recordFile = new File(getStorageDir(), fileName);
                // The directory is created even on a read; a missing file throws, is printed, and
                // leaves list unchanged.
                recordFile.getParentFile().mkdirs();
                FileInputStream reader = new FileInputStream(recordFile);
                readRecords(list, reader);
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
            catch( JSONException e )
            {
                e.printStackTrace();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    final synchronized PassportInfo getBestRecord(Context context)
    {
        // The al flag in bdp_pref defaults to true; setting it to false turns the search off and
        // returns null.
        if( !context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).getBoolean("al", true))
        {
            return null;
        }
        
        // Each list gathers records from all chosen files, so records of every type compete in
        // selectBest.
        List<PassportInfo> filePassportRecord = new ArrayList<PassportInfo>(15);
        List<PassportInfo> sdCardPassportRecord = new ArrayList<PassportInfo>(15);
        if( channelType == 0 )
        {
            readInternal(context, filePassportRecord, "bdp_bd");
            readInternal(context, filePassportRecord, "bdp_91");
            readInternal(context, filePassportRecord, "bdp_dk");
            
            loadFromSd(sdCardPassportRecord, "bdp_bd");
            loadFromSd(sdCardPassportRecord, "bdp_91");
            loadFromSd(sdCardPassportRecord, "bdp_dk");
        }
        else if( channelType == 2 )
        {
            readInternal(context, filePassportRecord, "bdp_bd");
            readInternal(context, filePassportRecord, "bdp_91");
            
            loadFromSd(sdCardPassportRecord, "bdp_bd");
            loadFromSd(sdCardPassportRecord, "bdp_91");
        }
        else if( channelType == 1 )
        {
            readInternal(context, filePassportRecord, "bdp_bd");
            readInternal(context, filePassportRecord, "bdp_dk");
            
            loadFromSd(sdCardPassportRecord, "bdp_bd");
            loadFromSd(sdCardPassportRecord, "bdp_dk");
        }

        return selectBest(filePassportRecord, sdCardPassportRecord);
    }

    final synchronized PassportInfo findRecord(Context context, Token account)
    {
        PassportInfo record;
        List<PassportInfo> filePassportRecord = new ArrayList<PassportInfo>(5);
        List<PassportInfo> sdCardPassportRecord = new ArrayList<PassportInfo>(5);

        String fileName = null;
        if( account.type == 0 )
        {
            fileName = "bdp_bd";
        }
        else if( account.type == 2 )
        {
            fileName = "bdp_91";
        }
        else if( account.type == 1 )
        {
            fileName = "bdp_dk";
        }

        if( !TextUtils.isEmpty(fileName) )
        {
            readInternal(context, filePassportRecord, fileName);
            int searchIndex = filePassportRecord.size() - 1;
            
            // Searched from the end because insertRecord appends the latest record; the internal
            // file wins, and the SD file is read only when it has no match.
            for( ; searchIndex >= 0; searchIndex-- )
            {
                record = filePassportRecord.get(searchIndex);
                if( record.account.isSameAccount(account) )
                {
                    return record;
                }
            }
            
            loadFromSd(sdCardPassportRecord, fileName);
            for( searchIndex = sdCardPassportRecord.size() - 1; searchIndex >= 0; searchIndex-- )
            {
                record = sdCardPassportRecord.get(searchIndex);
                if( record.account.isSameAccount(account) )
                {
                    return record;
                }
            }
        }

        return null;
    }

    final synchronized void saveRecordTime(Context context, Token account, long signMillis)
    {
        List<PassportInfo> filePassportRecord = new ArrayList<PassportInfo>(5);
        List<PassportInfo> sdCardPassportRecord = new ArrayList<PassportInfo>(5);

        String fileName = null;
        if( account.type == 0 )
        {
            fileName = "bdp_bd";
        }
        else if( account.type == 2 )
        {
            fileName = "bdp_91";
        }
        else if( account.type == 1 )
        {
            fileName = "bdp_dk";
        }

        if( !TextUtils.isEmpty(fileName) )
        {
        	readInternal(context, filePassportRecord, fileName);
        	
            // Each store is written back only if it held the account, so a store without it is
            // left untouched.
            if( updateTime(filePassportRecord, account, signMillis) )
            {
            	writeInternal(context, filePassportRecord, fileName);
            }

            loadFromSd(sdCardPassportRecord, fileName);
            if( updateTime(sdCardPassportRecord, account, signMillis) )
            {
            	saveToSd(sdCardPassportRecord, fileName);
            }
        }
    }

    // Bit 1 checks internal storage, bit 2 checks the SD card.
    public final synchronized boolean hasRecords(Context context, int match)
    {
        // Short-circuit evaluation stops reading at the first file with records. Example: match 3
        // with an empty internal store goes on to the SD files, while match 1 never touches the SD
        // card.
        List<PassportInfo> filePassportRecord = new ArrayList<PassportInfo>(15);
        List<PassportInfo> sdCardPassportRecord = new ArrayList<PassportInfo>(15);
        if( channelType == 0 )
        {
            return ((match & 1) != 0 && (loadAndCheck(context, filePassportRecord, "bdp_bd")
            		|| loadAndCheck(context, filePassportRecord, "bdp_91")
            		|| loadAndCheck(context, filePassportRecord, "bdp_dk")))
                    || ((match & 2) != 0 && (hasSdRecords(sdCardPassportRecord, "bdp_bd")
                    		|| hasSdRecords(sdCardPassportRecord, "bdp_91")
                    		|| hasSdRecords(sdCardPassportRecord, "bdp_dk")));
        }
        else if( channelType == 2 )
        {
            return ((match & 1) != 0 && (loadAndCheck(context, filePassportRecord, "bdp_bd")
            		|| loadAndCheck(context, filePassportRecord, "bdp_91")))
                    || ((match & 2) != 0 && (hasSdRecords(sdCardPassportRecord, "bdp_bd")
                    		|| hasSdRecords(sdCardPassportRecord, "bdp_91")));
        }
        else if( channelType == 1 )
        {
            return ((match & 1) != 0 && (loadAndCheck(context, filePassportRecord, "bdp_bd")
            		|| loadAndCheck(context, filePassportRecord, "bdp_dk")))
                    || ((match & 2) != 0 && (hasSdRecords(sdCardPassportRecord, "bdp_bd")
                    		|| hasSdRecords(sdCardPassportRecord, "bdp_dk")));
        }

        return false;
    }

    final synchronized boolean saveRecord(Context context, UserSession session, long signMillis)
    {
        // Third-party users are never stored.
        if( session.isThirdPartyUser )
        {
            return false;
        }
        
        int type = session.credential.type;
        List<PassportInfo> filePassportRecord = new ArrayList<PassportInfo>(5);
        List<PassportInfo> sdCardPassportRecord = new ArrayList<PassportInfo>(5);
        PassportInfo passportRecord = new PassportInfo();
        passportRecord.name = session.accountName;
        passportRecord.signMillis = signMillis;
        passportRecord.account = session.credential;
        passportRecord.isGuest = session.isGuest;
        passportRecord.localName = session.nickName;
        // Only type 0 carries bs data; the Long.MAX_VALUE or Long.MIN_VALUE timestamp decides in
        // insertRecord whether an existing record's bs data survives.
        if( session.credential.type == 0 )
        {
    		String bsData = session.baiduBduss;
    		if( !TextUtils.isEmpty(bsData) )
    		{
    			passportRecord.setBs(bsData, Long.MAX_VALUE);
    		}
    		else
    		{
    			passportRecord.setBs(null, Long.MIN_VALUE);
    		}
        }

        String fileName = null;
        if( type == 0 )
        {
            fileName = "bdp_bd";
        }
        else if( type == 2 )
        {
            fileName = "bdp_91";
        }
        else if( type == 1 )
        {
            fileName = "bdp_dk";
        }
        // An unknown type returns false before any file is touched.
        if( TextUtils.isEmpty(fileName) )
        {
            return false;
        }

        // Read, insert and write run on the internal file first; the same record object is then
        // inserted into the SD list.
        readInternal(context, filePassportRecord, fileName);
        insertRecord(filePassportRecord, passportRecord);
        writeInternal(context, filePassportRecord, fileName);
        
        // insertRecord may have filled the record's empty nickname and bs data from the stored
        // record; these copies hand them back to the session.
        boolean isChangeOldSession = copyNickName(passportRecord, session);
        copyGameName(passportRecord, session);

        // Guests are kept only in internal storage.
        if( session.isNotGuest() )
        {
            loadFromSd(sdCardPassportRecord, fileName);
            insertRecord(sdCardPassportRecord, passportRecord);
            saveToSd(sdCardPassportRecord, fileName);
            
            // The SD insert can add a nickname from the SD copy, which is copied only if the
            // internal pass did not already set one.
            if(!isChangeOldSession)
            {
            	copyNickName(passportRecord, session);
            }
            copyGameName(passportRecord, session);
        }

        // true only means that a write to internal storage was attempted; write failures are not
        // reported.
        return true;
    }

}
