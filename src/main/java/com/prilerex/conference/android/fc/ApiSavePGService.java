/*
 * Uploads a file to the upload service in pieces of at most 5,000,000 bytes, one HTTP POST per
 * piece. saveFile opens the file read-only and works out how many pieces there are. For each piece
 * it copies the bytes read into an exactly sized array and passes it to SendQuery with its
 * zero-based number. The upload stops at the first failed piece, and each failure path in saveFile
 * records an error string resource in the settings and returns false. SendQuery builds the query
 * string from settings values and reports only whether the server answered 200.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApiSavePGService {

	/**
	 * settings supplies the user id, platform and error slot; context resolves the upload URI
	 * string.
	 */
	public ApiSavePGService(SettingsManager settings, Context context) {
		m_context = context;
		m_settings = settings;
	}
	private String GetOperationName() {
		return "SavePGService";
	}
	public boolean Invoke(String fileName) {
		return saveFile( fileName );
	}

	private boolean saveFile(String fileName) {
		RandomAccessFile file;
		// Open the file
		try {
			file = new RandomAccessFile(fileName, "r");
		} catch (FileNotFoundException e) {

			DiagnosticsLog.addMessage( "File access denied", GetOperationName(), Log.ERROR );
			m_settings.setLastError(R.string.pg_file_access_denied);
			return false;
		}
		// Get the file length
		try 
		{

			long fileLength = file.length();
			byte[]  chunk;
			int chunkLength;
			int chunkNumber;
			int chunksTotal;
			chunk = new byte[5000000];  // 5 MB chunk
			chunkNumber = 0;
			// Ceiling division: a 12,000,000-byte file gives 2 whole chunks plus a 2,000,000-byte
			// remainder, so chunksTotal is 3 and the chunks are numbered 0, 1 and 2. An empty file
			// gives 0, the loop never runs, and true is returned without any request.
			chunksTotal = (int)(fileLength / 5000000);
			if ( 0 != (fileLength % 5000000))
				chunksTotal++;
			Boolean isLastChunk;
			// Read and send the file chunk by chunk
			while(fileLength > 0)
			{
				chunkLength = file.read(chunk, 0, 5000000);
				// -1 means the end of the file was reached although the remaining length says
				// bytes are still due.
				if(chunkLength == -1)
				{
					DiagnosticsLog.addMessage( "File reading error", GetOperationName(), Log.ERROR );
					m_settings.setLastError(R.string.pg_file_reading_error);
					return false;
				}
				
				fileLength = fileLength - chunkLength;
				if(fileLength<0)
					fileLength = 0;

				
				// Send the chunk to the web service
				boolean succeeded = false;
				// The remaining length reaching zero marks the last chunk, and only that request
				// carries NumberOfChunks.
				isLastChunk = (fileLength == 0);

				// read may fill fewer bytes than the buffer holds, and the entity sends its whole
				// array, so only the bytes actually read are copied out.
				byte[] chunkHelper = new byte[chunkLength];
				System.arraycopy(chunk, 0, chunkHelper, 0, chunkLength);

				succeeded = SendQuery(chunkHelper, chunkNumber, chunksTotal, isLastChunk);

				if(!succeeded)
				{
					DiagnosticsLog.addMessage( "SendQuery failed", GetOperationName(), Log.ERROR );
					m_settings.setLastError(R.string.pg_send_query_failed);
					return false;
				}
				chunkNumber++;
			}
			// if we got here we've succeded
			return true;
		} 
		catch (IOException e) 
		{
			DiagnosticsLog.addMessage( "File reading exception", GetOperationName(), Log.ERROR );
			m_settings.setLastError(R.string.pg_file_reading_exception);
			return false;
		}
		finally
		{
			// Runs on every return path after the open succeeded, including the early returns
			// inside the loop.
			try { file.close(); } catch (IOException e) { }
		}
	}

	private Boolean SendQuery(byte[] chunk, int chunkNumber, int chunksTotal, Boolean isLastChunk) {
		// A new client is created for each chunk and shut down in the finally block below.
		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		String uriQuery;
		uriQuery = m_context.getString(R.string.pg_upload_uri);
		// For the last of three chunks the query ends
		// ?Base64=false&Format=androidiso&UserPlatform=<platform>&UserId=<id>&ChunkNumber=2&NumberOfChunks=3.
		uriQuery += "?Base64=false";

		uriQuery += "&Format=androidiso";
		uriQuery += "&UserPlatform=";
		uriQuery += new java.lang.Integer(m_settings.getUserPlatform()).toString();
		uriQuery += "&UserId=";
		uriQuery += new java.lang.Integer(m_settings.getUserId()).toString();
		uriQuery += "&ChunkNumber=";
		uriQuery += new java.lang.Integer(chunkNumber).toString(); 
		if(isLastChunk)
		{
			uriQuery += "&NumberOfChunks=";
			uriQuery += new java.lang.Integer(chunksTotal).toString(); 
		}
		// Create an array byte 

		ByteArrayEntity bae = new ByteArrayEntity(chunk);
		bae.setContentType("application/octet-stream");
		try {
			HttpPost httppost = new HttpPost(uriQuery);
			httppost.setEntity(bae); 

			HttpResponse response = httpclient.execute(httppost);  
			StatusLine  statusLine = response.getStatusLine();
			// Any status other than 200 fails the chunk without the body being read.
			if (statusLine.getStatusCode() != HttpStatus.SC_OK)
				return false;
		} catch (ClientProtocolException e) {
			String s = e.getMessage();
			DiagnosticsLog.addMessage( "Client Protocol Exception " + s, GetOperationName(), Log.ERROR );
			return false;
		} catch (IOException e) {
			String s = e.getMessage();
			DiagnosticsLog.addMessage( "IO Exception " + s, GetOperationName(), Log.ERROR );
			return false;
		} finally {
			// Closes the connection, whether or not the response was read.
			httpclient.getConnectionManager().shutdown();
		}
		// Success means the server answered 200 OK; another status or an exception returns false.
		return true;
	}
	/**
	 * Set once by the constructor and read by both methods.
	 */
	SettingsManager m_settings;
	Context m_context;

}
