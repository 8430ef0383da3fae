/*
 * Adds a finished file to the media library in two steps. scan stores the path and MIME type in
 * package fields and then connects, and ScannerClient reads those fields once the connection is
 * up, so both must be set before connect is called.
 */
package com.telrovik.record;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class MediaScanner {
		MediaScannerConnection scannerConnection = null;
		private ScannerClient client = null;
		String filePath = null;
		String mimeType = null;
	    Context context;
	    
	    public MediaScanner(Context context) {
	        this.context = context;
	        client = new ScannerClient(this);
	        scannerConnection = new MediaScannerConnection(
	                context, client);
	    }
	    
	    public final void scan(String filePath, String mimeType){
	        this.filePath = filePath;
	        this.mimeType = mimeType;
	        scannerConnection.connect();
	    }
}
