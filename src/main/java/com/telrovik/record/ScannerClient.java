/*
 * Second half of MediaScanner's connect-then-scan sequence, working on its owner's fields. Once
 * connected, it scans the stored path and clears both fields. When the scan finishes, it
 * disconnects and, if the owner's context is a RecordService, stops that service.
 */
package com.telrovik.record;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.telrovik.service.RecordService;

/**
 * 
 * 媒体库扫描客户端
 * 
 */
final class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
	    
	    final MediaScanner owner;
	    
	    ScannerClient(MediaScanner owner){
	    	this.owner = owner;
	    }

	    @Override
	    public final void onMediaScannerConnected() {
	        owner.scannerConnection.scanFile(owner.filePath, owner.mimeType);
	        owner.filePath = null;
	        owner.mimeType = null;
	    }

	    @Override
	    public final void onScanCompleted(String path, Uri uri) {
	        owner.scannerConnection.disconnect();
	        if(owner.context instanceof RecordService){
	        	((RecordService)owner.context).stopSelf();
	        }
	    }
	    
	}
